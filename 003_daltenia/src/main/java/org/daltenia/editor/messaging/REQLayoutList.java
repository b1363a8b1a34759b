package org.daltenia.editor.messaging;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.daltenia.editor.util.JAXBUtil;

/**
 * Request for the layouts (".jsp", ".xml") of a directory below the web content directory.
 */
@XmlRootElement(name = "reqlayoutlist")
public class REQLayoutList
{
    String m_directory;

    public static REQLayoutList unmarshal(String xml)
    {
        return JAXBUtil.unmarshalSimpleObject(xml, REQLayoutList.class);
    }

    public String getDirectory()
    {
        return m_directory;
    }

    public void setDirectory(String directory)
    {
        m_directory = directory;
    }
}
