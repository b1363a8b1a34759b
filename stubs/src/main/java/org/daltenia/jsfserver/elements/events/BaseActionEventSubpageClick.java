// Stand-in for the UI framework's subpage click event: the clicked element, the element ids on top of it, its editor reference and the modifier keys.
package org.daltenia.jsfserver.elements.events;

import javax.faces.component.UIComponent;

import org.daltenia.jsfserver.elements.BaseActionEvent;

public class BaseActionEventSubpageClick extends BaseActionEvent
{
    String[] m_pageElementIdsOnTop;

    String m_editorReference;

    boolean m_controlClicked;

    boolean m_shiftClicked;

    /**
     * params[0] is the id of the clicked element.
     */
    public BaseActionEventSubpageClick(UIComponent source, String[] pageElementIdsOnTop, String editorReference, boolean controlClicked,
        boolean shiftClicked, String... params)
    {
        super(source, "subpageclick", params);
        m_pageElementIdsOnTop = pageElementIdsOnTop;
        m_editorReference = editorReference;
        m_controlClicked = controlClicked;
        m_shiftClicked = shiftClicked;
    }

    public String[] getPageElementIdsOnTop()
    {
        return m_pageElementIdsOnTop;
    }

    public String getEditorReference()
    {
        return m_editorReference;
    }

    public boolean getControlClicked()
    {
        return m_controlClicked;
    }

    public boolean getShiftClicked()
    {
        return m_shiftClicked;
    }
}
