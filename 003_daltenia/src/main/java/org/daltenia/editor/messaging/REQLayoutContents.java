/*
 * Request read from XML whose root element is reqlayoutcontents, naming a directory and the
 * layouts in it whose content is wanted. unmarshal hands the text to JAXBUtil, and each item
 * element becomes one REQLayoutContent in getItems.
 */
package org.daltenia.editor.messaging;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import org.daltenia.editor.util.JAXBUtil;

/**
 * Request for the contents of layouts of one directory below the web content directory.
 */
@XmlRootElement(name = "reqlayoutcontents")
public class REQLayoutContents
{
    String m_directory;
    List<REQLayoutContent> m_items = new ArrayList<REQLayoutContent>();

    public static REQLayoutContents unmarshal(String xml)
    {
        return JAXBUtil.unmarshalSimpleObject(xml, REQLayoutContents.class);
    }

    public String getDirectory()
    {
        return m_directory;
    }

    public void setDirectory(String directory)
    {
        m_directory = directory;
    }

    @XmlElement(name = "item")
    public List<REQLayoutContent> getItems()
    {
        return m_items;
    }
}
