package org.daltenia.editor.tools;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads a project file into a ProjectInfo: the attributes of the "project" root
 * and its sub-elements (hotdeploymentpackage, deploycopyinfo, pagebeancomponentcopy, ...).
 * Values already in the ProjectInfo stay unless the file defines them again, so a second file
 * (".ccproject") can be parsed on top of the connect file.
 */
public class ProjectInfoParser extends DefaultHandler
{
    ProjectInfo m_projectInfo;
    int m_depth = 0;

    public ProjectInfoParser(ProjectInfo projectInfo)
    {
        m_projectInfo = projectInfo;
    }

    public ProjectInfo getProjectInfo()
    {
        return m_projectInfo;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
    {
        m_depth++;
        if (m_depth == 1)
        {
            if (!"project".equals(name))
                throw new SAXException("Project file must have the root element \"project\", found: " + name);
            for (int i = 0; i < attributes.getLength(); i++)
                m_projectInfo.setAttribute(attributes.getQName(i), attributes.getValue(i));
        }
        else if (m_depth == 2)
        {
            Map<String, String> values = new LinkedHashMap<String, String>();
            for (int i = 0; i < attributes.getLength(); i++)
                values.put(attributes.getQName(i), attributes.getValue(i));
            m_projectInfo.addSubElement(name, values);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException
    {
        m_depth--;
    }
}
