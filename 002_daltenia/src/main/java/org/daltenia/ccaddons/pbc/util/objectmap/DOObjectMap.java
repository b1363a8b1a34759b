package org.daltenia.ccaddons.pbc.util.objectmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Data of an object map: its items, in painting order (the last one is in front).
 */
@XmlRootElement(name = "objectmap")
public class DOObjectMap
    implements Serializable
{
    List<DOObjectMapItem> m_items = new ArrayList<DOObjectMapItem>();

    @XmlElement(name = "item")
    public List<DOObjectMapItem> getItems()
    {
        return m_items;
    }

    public void setItems(List<DOObjectMapItem> items)
    {
        m_items = items;
    }
}
