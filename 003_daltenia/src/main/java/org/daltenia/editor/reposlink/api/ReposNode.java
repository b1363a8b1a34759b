/*
 * Maps one "reposnode" element of a repository XML file by field access. Text and images come from
 * attributes, an optional "templatefiles" element and an optional "control" element describe what
 * the node offers, and nested "reposnode" elements become sub nodes. The two category lists are
 * marked transient to JAXB, so they are never read from the file and stay empty until other code
 * fills them.
 */
package org.daltenia.editor.reposlink.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Node of an XML repository file ("reposnode" elements, nested for the sub nodes).
 */
@XmlRootElement(name = "reposnode")
@XmlAccessorType(XmlAccessType.FIELD)
public class ReposNode implements IReposNode, Serializable
{
    @XmlAttribute(name = "text")
    String m_text;

    @XmlAttribute(name = "image")
    String m_image;

    @XmlAttribute(name = "iconimage")
    String m_iconImage;

    /**
     * Null when the element is absent; getTemplateFileInfos passes that null on, meaning the node
     * is no dialog template.
     */
    @XmlElement(name = "templatefiles")
    ReposTemplateFileInfos m_templateFileInfos;

    @XmlElement(name = "control")
    ReposControlInfo m_controlInfo;

    /**
     * Repeated nested elements are added to this list in document order; a leaf node keeps the
     * empty list.
     */
    @XmlElement(name = "reposnode")
    List<ReposNode> m_subNodes = new ArrayList<ReposNode>();

    @XmlTransient
    List<String> m_categories = new ArrayList<String>();

    @XmlTransient
    List<String> m_categoryIconImages = new ArrayList<String>();

    public String getText()
    {
        return m_text;
    }

    public String getImage()
    {
        return m_image;
    }

    public String getIconImage()
    {
        return m_iconImage;
    }

    public List<String> getCategories()
    {
        return m_categories;
    }

    public List<String> getCategoryIconImages()
    {
        return m_categoryIconImages;
    }

    public ReposTemplateFileInfos getTemplateFileInfos()
    {
        return m_templateFileInfos;
    }

    public ReposControlInfo getControlInfo()
    {
        return m_controlInfo;
    }

    public List<ReposNode> getSubNodes()
    {
        return m_subNodes;
    }
}
