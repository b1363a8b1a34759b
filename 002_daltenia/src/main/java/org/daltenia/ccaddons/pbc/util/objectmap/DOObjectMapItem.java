/*
 * Serializable JAXB bean for one object map item, marshalled by ObjectMapLogic. It holds an object
 * id, a position, a size and a background string, each with a getter and a setter.
 */
package org.daltenia.ccaddons.pbc.util.objectmap;

import java.io.Serializable;

/**
 * One item of an object map: the id of the object it shows, its bounds and its background.
 */
public class DOObjectMapItem
    implements Serializable
{
    String m_id;

    /**
     * Position and size are plain ints with no range check; an item whose size is never set has
     * width and height 0.
     */
    int m_x;

    int m_y;

    int m_width;

    int m_height;

    /**
     * Held as a string and passed through unchanged.
     */
    String m_background;

    public String getId()
    {
        return m_id;
    }

    public void setId(String id)
    {
        m_id = id;
    }

    public int getX()
    {
        return m_x;
    }

    public void setX(int x)
    {
        m_x = x;
    }

    public int getY()
    {
        return m_y;
    }

    public void setY(int y)
    {
        m_y = y;
    }

    public int getWidth()
    {
        return m_width;
    }

    public void setWidth(int width)
    {
        m_width = width;
    }

    public int getHeight()
    {
        return m_height;
    }

    public void setHeight(int height)
    {
        m_height = height;
    }

    public String getBackground()
    {
        return m_background;
    }

    public void setBackground(String background)
    {
        m_background = background;
    }
}
