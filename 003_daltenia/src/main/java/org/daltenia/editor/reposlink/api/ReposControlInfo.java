/*
 * Describes a control as an XML tree: the "control" root carries the tag name in its "name"
 * attribute, nested "attribute" elements hold its values, and nested "child" elements repeat the
 * same structure for its child controls. ReposUtils converts it to and from a string.
 */
package org.daltenia.editor.reposlink.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A control with its attributes and child controls, as added to a layout by drag and drop.
 */
@XmlRootElement(name = "control")
@XmlAccessorType(XmlAccessType.FIELD)
public class ReposControlInfo implements Serializable
{
    @XmlAttribute(name = "name")
    String m_tagName;

    @XmlElement(name = "attribute")
    List<ReposControlAttributeInfo> m_attributes = new ArrayList<ReposControlAttributeInfo>();

    /**
     * Each child is itself a ReposControlInfo, so the XML nests to any depth and carries a whole
     * control subtree at once.
     */
    @XmlElement(name = "child")
    List<ReposControlInfo> m_childControls = new ArrayList<ReposControlInfo>();

    public String getTagName()
    {
        return m_tagName;
    }

    public void setTagName(String tagName)
    {
        m_tagName = tagName;
    }

    public List<ReposControlAttributeInfo> getAttributes()
    {
        return m_attributes;
    }

    public List<ReposControlInfo> getChildControls()
    {
        return m_childControls;
    }
}
