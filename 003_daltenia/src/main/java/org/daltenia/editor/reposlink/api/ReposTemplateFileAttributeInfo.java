package org.daltenia.editor.reposlink.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

import java.io.Serializable;

/**
 * A replacement for the content of one template file: name is the text replaced by value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ReposTemplateFileAttributeInfo implements Serializable
{
    @XmlAttribute(name = "name")
    String m_name;

    @XmlAttribute(name = "value")
    String m_value;

    public String getName()
    {
        return m_name;
    }

    public String getValue()
    {
        return m_value;
    }
}
