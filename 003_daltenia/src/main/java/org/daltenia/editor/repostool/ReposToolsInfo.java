/*
 * Maps an XML root element named tools through JAXB: each tool child becomes a ReposToolInfo and
 * each resource child becomes a ReposNodeResourceInfo.
 */
package org.daltenia.editor.repostool;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

@XmlRootElement(name = "tools")
public class ReposToolsInfo
{
    /**
     * Both lists start empty, so a file with no tool or resource elements still gives lists that
     * ReposTool can merge.
     */
    List<ReposToolInfo>         m_tools     = new ArrayList<ReposToolInfo>();

    List<ReposNodeResourceInfo> m_resources = new ArrayList<ReposNodeResourceInfo>();

    @XmlElement(name = "tool")
    public List<ReposToolInfo> getTools()
    {
        return m_tools;
    }

    public void setTools( List<ReposToolInfo> tools )
    {
        this.m_tools = tools;
    }

    @XmlElement(name = "resource")
    public List<ReposNodeResourceInfo> getResources()
    {
        return m_resources;
    }

    public void setResources( List<ReposNodeResourceInfo> resources )
    {
        this.m_resources = resources;
    }
}
