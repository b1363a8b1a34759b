/*
 * Holds one palette category: a title and its images in order, filled by adding to the list that
 * getImageInfos returns itself, not a copy.
 */
package org.daltenia.ccaddons.pbc.imagepalette.logic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One palette category: its title and its images in order.
 */
public class CategoryInfo
    implements Serializable
{
    String m_text;

    List<ImageInfo> m_imageInfos = new ArrayList<ImageInfo>();

    public String getText()
    {
        return m_text;
    }

    public void setText(String text)
    {
        m_text = text;
    }

    public List<ImageInfo> getImageInfos()
    {
        return m_imageInfos;
    }
}
