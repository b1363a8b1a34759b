/*
 * Page bean for a two-pane pick list that splits one master item list into a left pane of chosen
 * items and a right pane of remaining items. A single set of chosen references decides which pane
 * each item belongs to. Move buttons, row execution and drag-and-drop all change that set, rebuild
 * both grids from the master list, and then tell the registered listener. A caller registers a
 * listener with prepare, adds items with addItem and then calls setSelection, which is the call
 * that first fills the grids. Settings from initData override the field defaults.
 */
package org.daltenia.ccaddons.pbc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.util.valuemgmt.UniqueIdCreator;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass(expressionBase = "#{d.CCFilteredPickList}")
public class CCFilteredPickList 

        extends PageBeanComponent 

        implements Serializable
{
    public String getRootExpressionUsedInPage()
    {
        return "#{d.CCFilteredPickList}";
    }

    /**
     * A fresh id from UniqueIdCreator for each instance, so the drag types of one pick list differ
     * from those of another.
     */
    final String m_dragTypeLeft = UniqueIdCreator.createId();

    final String m_dragTypeRight = UniqueIdCreator.createId();

    /**
     * The left pane's send value is built from m_dragTypeLeft, which is also what the right pane
     * receives. The right pane's values are built the other way round, so each pane is paired only
     * with the opposite pane.
     */
    String             m_leftDragSend = m_dragTypeLeft + ":left";
    
    String             m_leftDropReceive = m_dragTypeRight;
    
    String             m_rightDragSend = m_dragTypeRight + ":right";
    
    String             m_rightDropReceive = m_dragTypeLeft;
    
    private           IListener                     m_listener;

    /**
     * Master list in insertion order; both grids are rebuilt from it, so its order is the row
     * order of both panes.
     */
    private           List<Item>                    m_allItems = new ArrayList();

    /**
     * The only record of what is chosen. Membership is decided by equals and hashCode of the
     * caller's reference objects, so two items with equal references always end up in the same
     * pane.
     */
    private           Set<Object>                   m_selectedReferences = new HashSet();
    
    String             m_panePadding           = null;

    String             m_paneBorder            = null;

    String             m_paneWidth             = "300";

    String             m_paneHeight            = "300";

    String             m_gridRowHeight         = "23";

    String             m_leftTitle;

    String             m_rightTitle;

    String             m_rightGridBackground   = null;

    String             m_leftGridBackground   = null;

    String             m_imageRightAll   = "/org.daltenia.ccaddons.pbc.resources.picklist_torightall.#606060.16x16.ccsvg";

    String             m_imageRight   = "/org.daltenia.ccaddons.pbc.resources.picklist_toright.#606060.16x16.ccsvg";

    String             m_imageLeftAll   = "/org.daltenia.ccaddons.pbc.resources.picklist_toleftall.#606060.16x16.ccsvg";

    String             m_imageLeft   = "/org.daltenia.ccaddons.pbc.resources.picklist_toleft.#606060.16x16.ccsvg";

    /**
     * Derived views; their contents are discarded and recreated by updateLeftGrid and
     * updateRightGrid.
     */
    MyGrid             m_leftGrid = new MyGrid();

    MyGrid             m_rightGrid = new MyGrid();

    String             m_filterText;

    boolean            m_imageRendered = true;

    boolean            m_enabled = true;

    boolean            m_singleItemSelection = false;

    public String getPanePadding()
    {
        return m_panePadding;
    }

    public void setPanePadding(String panePadding)
    {
        m_panePadding = panePadding;
    }

    public String getPaneBorder()
    {
        return m_paneBorder;
    }

    public void setPaneBorder(String paneBorder)
    {
        m_paneBorder = paneBorder;
    }

    public String getPaneWidth()
    {
        return m_paneWidth;
    }

    public void setPaneWidth(String paneWidth)
    {
        m_paneWidth = paneWidth;
    }

    public String getPaneHeight()
    {
        return m_paneHeight;
    }

    public void setPaneHeight(String paneHeight)
    {
        m_paneHeight = paneHeight;
    }

    public String getGridRowHeight()
    {
        return m_gridRowHeight;
    }

    public void setGridRowHeight( String gridRowHeight )
    {
        m_gridRowHeight = gridRowHeight;
    }
    
    public MyGrid getLeftGrid()
    {
        return m_leftGrid;
    }

    public MyGrid getRightGrid()
    {
        return m_rightGrid;
    }

    public String getFilterText()
    {
        return m_filterText;
    }

    public void setFilterText(String value)
    {
        m_filterText = value;
    }

    public String getLeftTitle()
    {
        // An explicit title wins; otherwise the localized literal is looked up on every call.
        return m_leftTitle != null ? m_leftTitle : getLit().get("selected");
    }

    public void setLeftTitle(String leftTitle)
    {
        m_leftTitle = leftTitle;
    }

    public String getRightTitle()
    {
        return m_rightTitle != null ? m_rightTitle : getLit().get("available");
    }

    public void setRightTitle(String rightTitle)
    {
        m_rightTitle = rightTitle;
    }

    public boolean getImageRendered()
    {
        return m_imageRendered;
    }

    public void setImageRendered(boolean imageRendered)
    {
        m_imageRendered = imageRendered;
    }

    public String getRightDragSend()
    {
        // Returning null while disabled means no drag or drop type is offered, so neither pane
        // takes part in drag-and-drop.
        return m_enabled ? m_rightDragSend : null;
    }

    public String getLeftDragSend()
    {
        return m_enabled ? m_leftDragSend : null;
    }
    
    public String getLeftDropReceive()
    {
        return m_enabled ? m_leftDropReceive : null;
    }
    
    public String getRightDropReceive()
    {
        return m_enabled ? m_rightDropReceive : null;
    }
    
    public boolean isEnabled()
    {
        return m_enabled;
    }

    public void setEnabled(boolean enabled)
    {
        m_enabled = enabled;
    }

    public String getRightGridBackground()
    {
        return m_rightGridBackground;
    }
    
    public void setRightGridBackground(String value)
    {
        m_rightGridBackground = value;
    }

    public String getLeftGridBackground()
    {
        return m_leftGridBackground;
    }
    
    public void setLeftGridBackground(String value)
    {
        m_leftGridBackground = value;
    }

    public boolean getSingleItemSelection()
    {
        return m_singleItemSelection;
    }

    public void setSingleItemSelection(boolean singleItemSelection)
    {
        m_singleItemSelection = singleItemSelection;
    }

    public String getFilterBgpaint()
    {
        // Composes a background paint instruction that embeds the localized "filter" literal as
        // the hint text shown in the filter field.
        String result = "write_empty(10,50%," + getLit().get("filter") + ",10,#c0c0c0,leftmiddle)";
        return result;
    }

    public String getImageRightAll()
    {
        return m_imageRightAll;
    }
    
    public void setImageRightAll(String value)
    {
        m_imageRightAll = value;
    }
    
    public String getImageRight()
    {
        return m_imageRight;
    }
    
    public void setImageRight(String value)
    {
        m_imageRight = value;
    }
    
    public String getImageLeftAll()
    {
        return m_imageLeftAll;
    }
    
    public void setImageLeftAll(String value)
    {
        m_imageLeftAll = value;
    }
    
    public String getImageLeft()
    {
        return m_imageLeft;
    }
    
    public void setImageLeft(String value)
    {
        m_imageLeft = value;
    }
    
    @Override
    public void initializePageBean(Map<String, String> initData )
    {
        // Each key below only overrides its field when present, so an absent key keeps the current
        // value. Boolean keys decode with the same default the field starts with: true for enabled
        // and imagerendered, false for singleitemselection.
        super.initializePageBean( initData );

        String s;

        s = initData.get("panewidth");
        if (s != null)
            m_paneWidth = s;

        s = initData.get("paneheight");
        if (s != null)
            m_paneHeight = s;

        s = initData.get("panepadding");
        if (s != null)
            m_panePadding = s;

        s = initData.get("paneborder");
        if (s != null)
            m_paneBorder = s;
        
        s = initData.get("enabled" );
        if (s != null)
            m_enabled = ValueManager.decodeBoolean( s, true );

        s = initData.get("imagerendered");
        if (s != null)
            m_imageRendered = ValueManager.decodeBoolean(s, true );

        s = initData.get("gridrowheight");
        if (s != null)
            m_gridRowHeight = s;

        s = initData.get("lefttitle");
        if (s != null)
            m_leftTitle = s;

        s = initData.get("righttitle");
        if (s != null)
            m_rightTitle = s;

        s = initData.get("leftgridbackground");
        if (s != null)
            m_leftGridBackground = s;

        s = initData.get("rightgridbackground");
        if (s != null)
            m_rightGridBackground = s;

        s = initData.get("singleitemselection");
        if (s != null)
            m_singleItemSelection = ValueManager.decodeBoolean( s, false );
    }
    
    public void prepare(IListener listener)
    {
        // The listener is optional; notifyUpdate skips it while null.
        m_listener = listener;
    }

    public void addItem(Object reference, String text, String image)
    {
        Item item = new Item();
        // Zero-based position taken before the add, so the third item added gets 2. The grids are
        // not touched here, so new items appear only after the next rebuild.
        item.i_number = m_allItems.size();
        item.i_reference = reference;
        item.i_text = text;
        item.i_image = image;
        m_allItems.add(item);
    }

    public void clearItems()
    {
        // The selection is cleared along with the items, but the grids are not rebuilt here; they
        // keep their old rows until the next setSelection or action.
        m_allItems.clear();
        m_selectedReferences.clear();
    }

    public void setSelection(Set<Object> selectedObjects)
    {
        // The caller's set is copied rather than kept, and null means nothing is chosen. The grids
        // are rebuilt, but no listener is notified, because only user actions notify.
        m_selectedReferences.clear();
        if (selectedObjects != null)
            m_selectedReferences.addAll(selectedObjects);
        updateLeftGrid();
        updateRightGrid();
    }

    public Set<Object> getSelection()
    {
        // A copy, so a caller changing the result cannot change the pick list's state.
        Set<Object> result = new HashSet();
        result.addAll(m_selectedReferences);
        return result;
    }

    public void onFilterAction(ActionEvent event)
    {
        // Only the right pane depends on the filter, so only it is rebuilt.
        updateRightGrid();
    }

    public boolean getAvailableRight()
    {
        // These four drive button availability. A single move needs selected rows in the source
        // pane; a move-all needs any rows and is never offered in single-item mode.
        return m_enabled && m_leftGrid.getSelectedItems().size() > 0;
    }

    public boolean getAvailableLeft()
    {
        return m_enabled && m_rightGrid.getSelectedItems().size() > 0;
    }
    
    public boolean getAvailableRightAll()
    {
        return m_enabled && !m_singleItemSelection && m_leftGrid.getItems().size() > 0;
    }

    public boolean getAvailableLeftAll()
    {
        return m_enabled && !m_singleItemSelection && m_rightGrid.getItems().size() > 0;
    }

    public void toLeftAllAction(ActionEvent event)
    {
        // Only the rows now visible in the right grid are added, so the filter limits what moves.
        // With filter "ab" and unselected items "Abc" and "xyz", only "Abc" moves.
        for( GridItem item : m_rightGrid.getItems() )
        {
            m_selectedReferences.add( item.i_item.i_reference );
        }
        updateLeftGrid();
        updateRightGrid();
        notifyUpdate();
    }
    public void toRightAllAction(ActionEvent event)
    {
        // Unlike moving everything left, this ignores the filter and empties the whole selection.
        m_selectedReferences.clear();
        updateLeftGrid();
        updateRightGrid();
        notifyUpdate();
    }
    public void toRightAction(ActionEvent event)
    {
        for( GridItem item : m_leftGrid.getSelectedItems() )
        {
            m_selectedReferences.remove( item.i_item.i_reference );
        }
        updateLeftGrid();
        updateRightGrid();
        notifyUpdate();
    }
    public void toLeftAction(ActionEvent event)
    {
        for( GridItem item : m_rightGrid.getSelectedItems() )
        {
            // In single-item mode the set is cleared before each add, so when several rows are
            // selected only the last one iterated stays chosen.
            if( m_singleItemSelection )
            {
                m_selectedReferences.clear();
            }
            m_selectedReferences.add( item.i_item.i_reference );
        }
        updateLeftGrid();
        updateRightGrid();
        notifyUpdate();
    }
    protected void updateLeftGrid()
    {
        // Rows are recreated from the master list, so row objects and their grid selection state
        // do not survive a rebuild.
        m_leftGrid.getItems().clear();
        for( Item item : m_allItems )
        {
            if( m_selectedReferences.contains( item.i_reference ) )
            {
                GridItem gi = new GridItem( item );
                m_leftGrid.getItems().add( gi );
            }
        }
    }
    protected void updateRightGrid()
    {
        m_rightGrid.getItems().clear();
        String filterText = m_filterText;
        // A null filter becomes the empty string, which every text contains, so all unchosen items
        // are listed.
        if( filterText == null )
            filterText = "";
        // Both the filter and the item text are lower-cased, making the match case-insensitive;
        // "AB" matches "xabz".
        filterText = ValueManager.toLowerCaseText( filterText );
        for( Item item : m_allItems )
        {
            if( m_selectedReferences.contains( item.i_reference ) == false )
            {
                String itemText = ValueManager.toLowerCaseText( item.i_text );
                if( itemText.contains( filterText ))
                {
                    GridItem gi = new GridItem( item );
                    m_rightGrid.getItems().add( gi );
                }
            }
        }
    }
    
        protected void notifyUpdate()
        {
            // Called after every user-driven change so that the owner can read getSelection.
            if (m_listener != null)
            {
                m_listener.reactOnUpdate();
            }
        }

    /**
     * Holds one entry of the master list; the reference is the caller's object that the selection
     * set tracks.
     */
    public class Item
    {
        int    i_number;

        Object i_reference;

        String i_text;

        String i_image;
    }

    /**
     * A non-static inner class, so each row reads and changes the state of the enclosing pick
     * list.
     */
    public class GridItem extends FIXGRIDItem
            implements Serializable
    {

        Item i_item;

        public GridItem(Item item)
        {
            i_item = item;
        }

        public String getText()
        {
            return i_item.i_text;
        }

        public String getImage()
        {
            return i_item.i_image;
        }

        /**
         * Executing a row toggles its item between the panes, whichever pane the row is in.
         */
        public void onRowExecute()
        {
            Object ref = i_item.i_reference;
            if (m_selectedReferences.contains(ref))
            {
                m_selectedReferences.remove(ref);
            }
            else
            {
                // In single-item mode adding replaces the current choice rather than joining it.
                if( m_singleItemSelection )
                {
                    m_selectedReferences.clear();
                }
                m_selectedReferences.add(ref);
            }
            // Both grids are rebuilt because the toggled item leaves one pane and enters the
            // other.
            updateLeftGrid();
            updateRightGrid();
            notifyUpdate();
        }

    }

    public class MyGrid extends FIXGRIDListBinding<GridItem>
    {
        /**
         * The grid that receives the drop decides the direction, and the moved rows are the
         * selected rows of the opposite grid.
         */
        protected void onDrop(BaseActionEventDrop dropEvent)
        {
            // Drops are ignored while disabled, even though the drag types are also withheld in
            // that state.
            if( m_enabled == false )
            {
                return;
            }
            if( this == m_leftGrid )
            {
                Set<GridItem> items = m_rightGrid.getSelectedItems();
                for( GridItem item : items )
                {
                    // Same single-item replacement rule as toLeftAction, so a multi-row drop keeps
                    // only the last row iterated.
                    if( m_singleItemSelection )
                    {
                        m_selectedReferences.clear();
                    }
                    m_selectedReferences.add( item.i_item.i_reference );
                }
            }
            else
            {
                Set<GridItem> items = m_leftGrid.getSelectedItems();
                for( GridItem item : items )
                {
                    m_selectedReferences.remove( item.i_item.i_reference );
                }                
            }
            updateLeftGrid();
            updateRightGrid();
            notifyUpdate();
        }
    }

    /**
     * Callback that tells the owner that the user changed the selection through an action, a row
     * execution or a drop.
     */
    public static interface IListener
    {
        public abstract void reactOnUpdate();
    }

}
