// Stand-in for the UI framework's image shaker binding: keeps the images shown; a subclass reacts to the one the user picks.
package org.daltenia.jsfserver.elements.impl;

import java.util.ArrayList;
import java.util.List;

public class IMAGESHAKERBinding
{
    List<String> m_images = new ArrayList<String>();

    public void addImage(String image)
    {
        m_images.add(image);
    }

    public void clearImages()
    {
        m_images.clear();
    }

    /**
     * Called with the index of the image the user picked.
     */
    protected void reactOnImageSelect(int selectedIndex)
    {
    }
}
