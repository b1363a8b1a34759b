// Stand-in for the UI framework's popup menu event: the chosen menu item's command and where the menu was opened.
package org.daltenia.jsfserver.elements.events;

import javax.faces.component.UIComponent;

import org.daltenia.jsfserver.elements.BaseActionEvent;

public class BaseActionEventPopupMenuItem extends BaseActionEvent
{
    int m_percentageHorizontal;

    int m_percentageVertical;

    int m_pixelX;

    int m_pixelY;

    public BaseActionEventPopupMenuItem(UIComponent source, String command, int percentageHorizontal, int percentageVertical, int pixelX,
        int pixelY, String... params)
    {
        super(source, command, params);
        m_percentageHorizontal = percentageHorizontal;
        m_percentageVertical = percentageVertical;
        m_pixelX = pixelX;
        m_pixelY = pixelY;
    }

    public int getPercentageHorizontal()
    {
        return m_percentageHorizontal;
    }

    public int getPercentageVertical()
    {
        return m_percentageVertical;
    }

    public int getPixelX()
    {
        return m_pixelX;
    }

    public int getPixelY()
    {
        return m_pixelY;
    }
}
