/*
 * Keeps two lists in step: the DOObjectMap's items and one ItemInfo per item, in the same order,
 * which is also the drawing order, so the last item lies in front. Every change goes through
 * reactOnChange, which rebuilds the paint area content when order or membership changes and then
 * reports the map to the listener. Moves, resizes and colour changes skip the rebuild because the
 * page reads bounds and background through expressions. prepare must run first, since it sets the
 * map and the listener that the other methods use.
 */
package org.daltenia.ccaddons.pbc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.pbc.util.objectmap.DOObjectMap;
import org.daltenia.ccaddons.pbc.util.objectmap.DOObjectMapItem;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.elements.componentnodes.PAINTAREAITEMNode;
import org.daltenia.jsfserver.elements.componentnodes.PANENode;
import org.daltenia.jsfserver.elements.componentnodes.ROWPAGEBEANINCLUDENode;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.events.BaseActionEventPopupMenuItem;
import org.daltenia.jsfserver.elements.impl.DYNAMICCONTENTBinding;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * A map of objects on a paint area: each item of the map is shown at its bounds with a page bean
 * the listener creates for it, and can be moved, resized, coloured and put to back or front.
 * Items are added by dropping "<dropReceive>:<id>" on the paint area. Every change of the map is
 * reported to the listener.
 */
@CCGenClass(expressionBase = "#{d.CCObjectMap}")
public class CCObjectMap
    extends PageBeanComponent
    implements Serializable
{
    /**
     * What an item's page bean may do with its item.
     */
    public static interface IItemUI
    {
        public void setItemBackgroundColor(String color);

        public void pushItemToBack();

        public void pushItemToFront();
    }

    /**
     * Base class with empty methods, so a listener overrides only what it needs; a null from
     * createItemBean leaves the item without content.
     */
    public static class DefaultListener
        implements Serializable
    {
        public void reactOnObjectMapChanged(DOObjectMap objectMap)
        {
        }

        /**
         * Called once per ItemInfo, in prepare and when an item is added, with that ItemInfo as
         * itemUI so the bean can change its own item.
         */
        public IPageBean createItemBean(DOObjectMap map, DOObjectMapItem item, IItemUI itemUI)
        {
            return null;
        }

        /**
         * Called once in prepare; the nodes it adds form the paint area's popup menu.
         */
        public void addItemsToPaintAreaPopupMenu(List<ROWDYNAMICCONTENTBinding.ComponentNode> subNodes)
        {
        }

        public void reactOnPaintAreaPopupMenuInvoked(BaseActionEventPopupMenuItem event)
        {
        }
    }

    /**
     * An inner class so that it can reach the map, the list of infos and the listener of the
     * enclosing bean.
     */
    public class ItemInfo
        implements IItemUI, Serializable
    {
        DOObjectMapItem i_item;

        IPageBean i_pageBean;

        ItemInfo(DOObjectMapItem item)
        {
            i_item = item;
            // The listener must be set before any ItemInfo is built, which prepare makes sure of.
            i_pageBean = m_listener.createItemBean(m_map, item, this);
        }

        public IPageBean getPageBean()
        {
            return i_pageBean;
        }

        public String getBackground()
        {
            return i_item.getBackground();
        }

        /**
         * "x;y;width;height", e.g. "10;20;200;100".
         */
        public String getBounds()
        {
            return i_item.getX() + ";" + i_item.getY() + ";" + i_item.getWidth() + ";" + i_item.getHeight();
        }

        public void setBounds(String bounds)
        {
            // The page sends the four values in the order getBounds uses; the string must decode
            // to at least four ints.
            int[] values = ValueManager.decodeStraighIntCSV(bounds);
            // Unchanged values, as when the page writes back what it read, neither change the item
            // nor notify the listener.
            if (i_item.getX() == values[0] && i_item.getY() == values[1] && i_item.getWidth() == values[2] && i_item.getHeight() == values[3])
            {
                return;
            }
            i_item.setX(values[0]);
            i_item.setY(values[1]);
            i_item.setWidth(values[2]);
            i_item.setHeight(values[3]);
            // No rerender: the paint area item already reads its bounds through an expression.
            reactOnChange(false);
        }

        @Override
        public void setItemBackgroundColor(String color)
        {
            i_item.setBackground(color);
            reactOnChange(false);
        }

        @Override
        public void pushItemToBack()
        {
            // Both lists are reordered the same way, so index i of m_itemInfos still matches the
            // map; index 0 is drawn first, that is, at the back.
            m_map.getItems().remove(i_item);
            m_map.getItems().add(0, i_item);
            m_itemInfos.remove(this);
            m_itemInfos.add(0, this);
            // Rerender, since the expressions "itemInfos[i]" now point to other items.
            reactOnChange(true);
        }

        @Override
        public void pushItemToFront()
        {
            m_map.getItems().remove(i_item);
            // The end of the list is drawn last, that is, in front.
            m_map.getItems().add(i_item);
            m_itemInfos.remove(this);
            m_itemInfos.add(this);
            reactOnChange(true);
        }
    }

    private DefaultListener m_listener;

    DOObjectMap m_map;

    List<ItemInfo> m_itemInfos = new ArrayList<ItemInfo>();

    DYNAMICCONTENTBinding m_dynContent = new DYNAMICCONTENTBinding();

    DYNAMICCONTENTBinding m_popupMenuContent = new DYNAMICCONTENTBinding();

    String m_dropReceive;

    int m_newItemWidth = 100;

    int m_newItemHeight = 100;

    String m_newItemBackground;

    public String getRootExpressionUsedInPage()
    {
        return "#{d.CCObjectMap}";
    }

    public void prepare(DOObjectMap map, DefaultListener listener)
    {
        m_map = map;
        m_listener = listener;
        // Rebuilt from the map, so calling prepare again creates new item beans for all items.
        m_itemInfos.clear();
        for (DOObjectMapItem item : map.getItems())
        {
            m_itemInfos.add(new ItemInfo(item));
        }
        List<ROWDYNAMICCONTENTBinding.ComponentNode> menuNodes = new ArrayList<ROWDYNAMICCONTENTBinding.ComponentNode>();
        m_listener.addItemsToPaintAreaPopupMenu(menuNodes);
        // The menu is built once, here; a different menu needs another prepare.
        m_popupMenuContent.setContentNodes(menuNodes);
        // render rather than reactOnChange, so preparing does not report a change to the listener.
        render();
    }

    /**
     * Adds the item in front; without a background it gets the one for new items.
     */
    public void addItem(DOObjectMapItem item)
    {
        // Only null is replaced; an empty background string is kept.
        if (item.getBackground() == null)
        {
            item.setBackground(m_newItemBackground);
        }
        m_map.getItems().add(item);
        m_itemInfos.add(new ItemInfo(item));
        reactOnChange(true);
    }

    public void deleteItem(DOObjectMapItem item)
    {
        m_map.getItems().remove(item);
        // Infos are matched by identity with the removed item.
        m_itemInfos.removeIf(info -> info.i_item == item);
        reactOnChange(true);
    }

    public void deleteAllItemsWithId(String id)
    {
        // Removes every item with that id, so an object placed several times disappears
        // everywhere; id must not be null.
        m_map.getItems().removeIf(item -> id.equals(item.getId()));
        m_itemInfos.removeIf(info -> id.equals(info.i_item.getId()));
        reactOnChange(true);
    }

    /**
     * A drop of "<dropReceive>:<id>" adds an item for the id at the drop position, with the size
     * and background for new items. A popup menu item is passed to the listener.
     */
    public void onPaintAreaAction(ActionEvent event)
    {
        if (event instanceof BaseActionEventDrop)
        {
            BaseActionEventDrop e = (BaseActionEventDrop) event;
            // With dropReceive "obj", a drag info "obj:A1" adds an item with id "A1"; drags
            // without this prefix are ignored.
            String prefix = m_dropReceive + ":";
            if (m_dropReceive != null && e.getDragInfo() != null && e.getDragInfo().startsWith(prefix))
            {
                DOObjectMapItem item = new DOObjectMapItem();
                item.setId(e.getDragInfo().substring(prefix.length()));
                // The top left corner of the item goes to the drop point.
                item.setX(e.getPixelX());
                item.setY(e.getPixelY());
                item.setWidth(m_newItemWidth);
                item.setHeight(m_newItemHeight);
                addItem(item);
            }
        }
        else if (event instanceof BaseActionEventPopupMenuItem)
        {
            m_listener.reactOnPaintAreaPopupMenuInvoked((BaseActionEventPopupMenuItem) event);
        }
    }

    public List<ItemInfo> getItemInfos()
    {
        return m_itemInfos;
    }

    public DYNAMICCONTENTBinding getDynContent()
    {
        return m_dynContent;
    }

    public DYNAMICCONTENTBinding getPopupMenuContent()
    {
        return m_popupMenuContent;
    }

    public String getDropReceive()
    {
        return m_dropReceive;
    }

    public void setDropReceive(String dropReceive)
    {
        m_dropReceive = dropReceive;
    }

    public void setNewItemWidth(int newItemWidth)
    {
        m_newItemWidth = newItemWidth;
    }

    public void setNewItemHeight(int newItemHeight)
    {
        m_newItemHeight = newItemHeight;
    }

    public void setNewItemBackground(String newItemBackground)
    {
        m_newItemBackground = newItemBackground;
    }

    private void reactOnChange(boolean rerender)
    {
        // Order or membership changes need new nodes; changed bound values alone do not.
        if (rerender)
        {
            render();
        }
        m_listener.reactOnObjectMapChanged(m_map);
    }

    /**
     * One movable, resizable paint area item per map item, in map order, each holding the item's
     * page bean.
     */
    private void render()
    {
        List<ROWDYNAMICCONTENTBinding.ComponentNode> nodes = new ArrayList<ROWDYNAMICCONTENTBinding.ComponentNode>();
        for (int i = 0; i < m_itemInfos.size(); i++)
        {
            // Nodes refer to items by list index through expressions, so after any reorder or
            // removal render must run again.
            PAINTAREAITEMNode pin = new PAINTAREAITEMNode().setBounds(pbx("itemInfos[" + i + "].bounds"))
                .setBackground(pbx("itemInfos[" + i + "].background")).setMovingenabled(true).setFlush(true);
            pin.setResizingenabled("true");
            // Without a page bean the item is an empty box that can still be moved and resized.
            if (m_itemInfos.get(i).i_pageBean != null)
            {
                // The pane fills the whole item, so the included page bean resizes with it.
                PANENode p = new PANENode().setWidth("100%").setHeight("100%");
                p.addSubNode(new ROWPAGEBEANINCLUDENode().setPagebeanbinding(pbx("itemInfos[" + i + "].pageBean")));
                pin.addSubNode(p);
            }
            nodes.add(pin);
        }
        m_dynContent.setContentNodes(nodes);
    }
}
