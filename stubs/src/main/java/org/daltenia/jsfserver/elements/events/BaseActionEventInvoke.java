// Stand-in for the UI framework's invoke (click) event: click count, position and modifier keys.
package org.daltenia.jsfserver.elements.events;

import javax.faces.component.UIComponent;

import org.daltenia.jsfserver.elements.BaseActionEvent;

public class BaseActionEventInvoke extends BaseActionEvent
{
    int m_clickCount;

    int m_x;

    int m_y;

    boolean m_ctrlKeyPressed;

    boolean m_shiftKeyPressed;

    public BaseActionEventInvoke(UIComponent source, int clickCount, int x, int y, boolean ctrlKeyPressed, boolean shiftKeyPressed)
    {
        super(source, "invoke");
        m_clickCount = clickCount;
        m_x = x;
        m_y = y;
        m_ctrlKeyPressed = ctrlKeyPressed;
        m_shiftKeyPressed = shiftKeyPressed;
    }

    public int getClickCount()
    {
        return m_clickCount;
    }

    public int getX()
    {
        return m_x;
    }

    public int getY()
    {
        return m_y;
    }

    public boolean isCtrlKeyPressed()
    {
        return m_ctrlKeyPressed;
    }

    public boolean isShiftKeyPressed()
    {
        return m_shiftKeyPressed;
    }
}
