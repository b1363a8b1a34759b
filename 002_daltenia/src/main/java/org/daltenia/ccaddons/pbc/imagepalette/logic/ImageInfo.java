package org.daltenia.ccaddons.pbc.imagepalette.logic;

import java.io.Serializable;

/**
 * One palette image: image, text, what a drag of it sends, and whether it can be used. Compared
 * by identity, so callers can map each instance to their own object.
 */
public class ImageInfo
    implements Serializable
{
    String m_text;

    String m_image;

    String m_dragsend;

    boolean m_enabled = true;

    public String getText()
    {
        return m_text;
    }

    public void setText(String text)
    {
        m_text = text;
    }

    public String getImage()
    {
        return m_image;
    }

    public void setImage(String image)
    {
        m_image = image;
    }

    public String getDragsend()
    {
        return m_dragsend;
    }

    public void setDragsend(String dragsend)
    {
        m_dragsend = dragsend;
    }

    public boolean getEnabled()
    {
        return m_enabled;
    }

    public void setEnabled(boolean enabled)
    {
        m_enabled = enabled;
    }
}
