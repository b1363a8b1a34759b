// Stand-in for the UI framework's grid binding: the selection over the grid's items (kept in the items), and the grid's events.
package org.daltenia.jsfserver.elements.impl;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.faces.event.ActionEvent;

import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;

public abstract class FIXGRIDBinding<T extends FIXGRIDItem>
{
    int m_sbvalue;

    /**
     * All items of the grid, in display order, including those not shown at the moment.
     */
    abstract List<T> collectItems();

    /**
     * The first selected item, or null.
     */
    public T getSelectedItem()
    {
        for (T item : collectItems())
        {
            if (item.getSelected())
                return item;
        }
        return null;
    }

    public Set<T> getSelectedItems()
    {
        Set<T> result = new LinkedHashSet<T>();
        for (T item : collectItems())
        {
            if (item.getSelected())
                result.add(item);
        }
        return result;
    }

    /**
     * Adds the item to the selection; callers deselect first for a single selection. Null
     * selects nothing.
     */
    public void selectItem(FIXGRIDItem item)
    {
        if (item != null)
            item.setSelected(true);
    }

    public void selectAndFocusItem(FIXGRIDItem item)
    {
        selectItem(item);
        ensureItemToBeDisplayed(item);
    }

    public void deselectCurrentSelection()
    {
        for (T item : collectItems())
            item.setSelected(false);
    }

    /**
     * Scrolling a list is the browser's; a tree opens the item's parents.
     */
    public void ensureItemToBeDisplayed(FIXGRIDItem item)
    {
    }

    /**
     * The scroll position (first row shown).
     */
    public void setSbvalue(int sbvalue)
    {
        m_sbvalue = sbvalue;
    }

    /**
     * Called before the grid is rendered.
     */
    public void renderingBegins()
    {
    }

    /**
     * The grid's own events: a drop onto the grid goes to onDrop.
     */
    public void onGridAction(ActionEvent event)
    {
        if (event instanceof BaseActionEventDrop)
            onDrop((BaseActionEventDrop) event);
    }

    protected void onDrop(BaseActionEventDrop dropEvent)
    {
    }
}
