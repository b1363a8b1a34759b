/*
 * Collects RESLayoutListItem entries and turns them into XML through JAXBUtil, with each entry
 * written as an "item" element below the "reslayoutlist" root.
 */
package org.daltenia.editor.messaging;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import org.daltenia.editor.util.JAXBUtil;

/**
 * Response to REQLayoutList.
 */
@XmlRootElement(name = "reslayoutlist")
public class RESLayoutList
{
    List<RESLayoutListItem> m_items = new ArrayList<RESLayoutListItem>();

    public static String marshal(RESLayoutList response)
    {
        return JAXBUtil.marshalSimpleObject(response);
    }

    /**
     * The mapping sits on the getter, not on a setter, so callers fill the returned live list
     * before calling marshal.
     */
    @XmlElement(name = "item")
    public List<RESLayoutListItem> getItems()
    {
        return m_items;
    }
}
