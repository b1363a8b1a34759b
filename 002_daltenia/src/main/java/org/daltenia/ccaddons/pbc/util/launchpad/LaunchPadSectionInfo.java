/*
 * Section nested in LaunchPadInfo: a title text plus tiles marshalled as repeated tile elements.
 */
package org.daltenia.ccaddons.pbc.util.launchpad;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * One launch pad section: its title and its tiles in order.
 */
public class LaunchPadSectionInfo
{
    String m_text;

    List<LaunchPadTileInfo> m_tiles = new ArrayList<LaunchPadTileInfo>();

    public String getText()
    {
        return m_text;
    }

    public void setText(String text)
    {
        m_text = text;
    }

    /**
     * Each tile becomes one tile element, in list order.
     */
    @XmlElement(name = "tile")
    public List<LaunchPadTileInfo> getTiles()
    {
        return m_tiles;
    }

    public void setTiles(List<LaunchPadTileInfo> tiles)
    {
        m_tiles = tiles;
    }
}
