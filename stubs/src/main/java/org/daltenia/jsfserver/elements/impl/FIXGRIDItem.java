// Stand-in for the UI framework's grid row: keeps its selection state; the row events are the subclasses' to handle.
package org.daltenia.jsfserver.elements.impl;

public class FIXGRIDItem
{
    boolean m_selected;

    public boolean getSelected()
    {
        return m_selected;
    }

    public void setSelected(boolean selected)
    {
        m_selected = selected;
    }

    /**
     * Called when the user selects the row.
     */
    public void onRowSelect()
    {
    }

    /**
     * Called when the user executes (double-clicks) the row.
     */
    public void onRowExecute()
    {
    }
}
