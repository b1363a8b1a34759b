/*
 * Maps one "file" element of a "templatefiles" list by field access: name, type, target path and
 * overwrite flag are XML attributes, and nested "attribute" elements are its extra replacements.
 */
package org.daltenia.editor.reposlink.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One file of a dialog template: its name, where it goes (type, optional target path), whether
 * an existing file is overwritten, and additional replacements (attributes).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ReposTemplateFileInfo implements Serializable
{
    @XmlAttribute(name = "name")
    String m_name;

    /**
     * JAXB matches the attribute text against the enum constant names, so the XML must say
     * WEBCONTENT, RESOURCE or SOURCE.
     */
    @XmlAttribute(name = "type")
    ENUMTemplateFileType m_type;

    @XmlAttribute(name = "topath")
    String m_toPath;

    /**
     * When the attribute is missing, the initializer keeps the value false.
     */
    @XmlAttribute(name = "overwrite")
    boolean m_overwrite = false;

    /**
     * Starts empty, so a file without nested "attribute" elements has no extra replacements and
     * the list is not null.
     */
    @XmlElement(name = "attribute")
    List<ReposTemplateFileAttributeInfo> m_attributes = new ArrayList<ReposTemplateFileAttributeInfo>();

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public ENUMTemplateFileType getType()
    {
        return m_type;
    }

    public String getToPath()
    {
        return m_toPath;
    }

    public boolean getOverwrite()
    {
        return m_overwrite;
    }

    public List<ReposTemplateFileAttributeInfo> getAttributes()
    {
        return m_attributes;
    }
}
