/*
 * Root of a save request, read from XML whose root element is reqlayoutsaves. unmarshal delegates
 * to JAXBUtil, and each item element becomes one REQLayoutSave in getItems, in document order.
 */
package org.daltenia.editor.messaging;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import org.daltenia.editor.util.JAXBUtil;

/**
 * Request to write layouts into the web content directory.
 */
@XmlRootElement(name = "reqlayoutsaves")
public class REQLayoutSaves
{
    List<REQLayoutSave> m_items = new ArrayList<REQLayoutSave>();

    public static REQLayoutSaves unmarshal(String xml)
    {
        return JAXBUtil.unmarshalSimpleObject(xml, REQLayoutSaves.class);
    }

    @XmlElement(name = "item")
    public List<REQLayoutSave> getItems()
    {
        return m_items;
    }
}
