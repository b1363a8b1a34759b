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
 * The files of a dialog template; their names are relative to the root directory of the
 * template files.
 */
@XmlRootElement(name = "templatefiles")
@XmlAccessorType(XmlAccessType.FIELD)
public class ReposTemplateFileInfos implements Serializable
{
    @XmlAttribute(name = "root")
    String m_root;

    @XmlElement(name = "file")
    List<ReposTemplateFileInfo> m_files = new ArrayList<ReposTemplateFileInfo>();

    public String getRoot()
    {
        return m_root;
    }

    public List<ReposTemplateFileInfo> getFiles()
    {
        return m_files;
    }
}
