/*
 * Holds one name/value pair of a control; by field access JAXB maps it onto the "name" and "value"
 * XML attributes of an "attribute" element inside a control.
 */
package org.daltenia.editor.reposlink.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

import java.io.Serializable;

/**
 * One attribute value of a ReposControlInfo.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ReposControlAttributeInfo implements Serializable
{
    /**
     * With field access the annotation name, not the field or setter name, fixes the XML
     * attribute, and unmarshal writes the fields without calling the setters.
     */
    @XmlAttribute(name = "name")
    String m_name;

    @XmlAttribute(name = "value")
    String m_value;

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public String getValue()
    {
        return m_value;
    }

    public void setValue(String value)
    {
        m_value = value;
    }
}
