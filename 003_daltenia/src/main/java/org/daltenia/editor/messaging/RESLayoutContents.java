/*
 * Collects RESLayoutContent items and turns them into XML through JAXBUtil, with each item written
 * as an "item" element below the "reslayoutcontents" root.
 */
package org.daltenia.editor.messaging;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import org.daltenia.editor.util.JAXBUtil;

/**
 * Response to REQLayoutContents.
 */
@XmlRootElement(name = "reslayoutcontents")
public class RESLayoutContents
{
    List<RESLayoutContent> m_items = new ArrayList<RESLayoutContent>();

    public static String marshal(RESLayoutContents response)
    {
        return JAXBUtil.marshalSimpleObject(response);
    }

    /**
     * The mapping sits on the getter, not on a setter, so callers fill the returned live list
     * before calling marshal.
     */
    @XmlElement(name = "item")
    public List<RESLayoutContent> getItems()
    {
        return m_items;
    }
}
