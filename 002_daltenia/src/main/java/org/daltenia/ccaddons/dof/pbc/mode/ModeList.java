/*
 * Mutable holder for the list-mode settings exposed through IModeList: seven behaviour and display
 * flags, a grid number and a grid height text. A new instance starts with the defaults set on the
 * fields, or copies all ten values from another IModeList. Each getter returns its field as
 * stored. Each setter overwrites its field with no validation, so any value, including a null
 * height, is kept.
 */
package org.daltenia.ccaddons.dof.pbc.mode;

public class ModeList
    implements IModeList
{
    /**
     * Starts false. Together with m_showFooter, these are the only flags off by default, so a
     * fresh instance allows creation, removal, detail selection and filtering, but not editing.
     */
    boolean m_itemsEditable             = false;

    boolean m_enabledCreation           = true;

    boolean m_enabledRemoval            = true;

    boolean m_enabledDetailSelection    = true;

    boolean m_enabledFiltering          = true;

    /**
     * The default of 35 stays in effect unless the copy constructor or setGridSbVisibleAmount
     * replaces it; no range check is made anywhere in this class.
     */
    int     m_gridSbVisibleAmount       = 35;

    /**
     * Held as text so the unit travels with the value, as in the default "100%"; the setter
     * accepts any string, null included.
     */
    String  m_gridHeight               = "100%";

    boolean m_showEmptyRows             = true;
    
    boolean m_showHeader                = true;
    
    boolean m_showFooter                = false;

    public ModeList()
    {
    }

    /**
     * Copies all ten values from the source through its getters, so later changes to the source do
     * not reach this object. A null argument fails with NullPointerException at the first getter
     * call.
     */
    public ModeList(
            IModeList modeList )
    {
        m_itemsEditable = modeList.getItemsEditable();
        m_enabledCreation = modeList.getEnabledCreation();
        m_enabledRemoval = modeList.getEnabledRemoval();
        m_enabledDetailSelection = modeList.getEnabledDetailSelection();
        m_enabledFiltering = modeList.getEnabledFiltering();
        m_gridSbVisibleAmount = modeList.getGridSbVisibleAmount();
        m_gridHeight = modeList.getGridHeight();
        m_showEmptyRows = modeList.getShowEmptyRows();
        m_showHeader = modeList.getShowHeader();
        m_showFooter = modeList.getShowFooter();
    }

    @Override
    public boolean getEnabledFiltering()
    {
        return m_enabledFiltering;
    }

    public void setEnabledFiltering(
            boolean enabledFiltering )
    {
        m_enabledFiltering = enabledFiltering;
    }

    @Override
    public int getGridSbVisibleAmount()
    {
        return m_gridSbVisibleAmount;
    }

    public void setGridSbVisibleAmount(
            int gridSbVisibleAmount )
    {
        m_gridSbVisibleAmount = gridSbVisibleAmount;
    }

    @Override
    public String getGridHeight()
    {
        return m_gridHeight;
    }

    public void setGridHeight(
            String gridHeight )
    {
        m_gridHeight = gridHeight;
    }

    @Override
    public boolean getItemsEditable()
    {
        return m_itemsEditable;
    }

    public void setItemsEditable(
            boolean itemsEditable )
    {
        m_itemsEditable = itemsEditable;
    }

    @Override
    public boolean getEnabledCreation()
    {
        return m_enabledCreation;
    }

    public void setEnabledCreation(
            boolean enabledCreation )
    {
        m_enabledCreation = enabledCreation;
    }

    @Override
    public boolean getEnabledRemoval()
    {
        return m_enabledRemoval;
    }

    public void setEnabledRemoval(
            boolean enabledRemoval )
    {
        m_enabledRemoval = enabledRemoval;
    }

    @Override
    public boolean getEnabledDetailSelection()
    {
        return m_enabledDetailSelection;
    }

    public void setEnabledDetailSelection(
            boolean enabledDetailSelection )
    {
        m_enabledDetailSelection = enabledDetailSelection;
    }

    @Override
    public boolean getShowEmptyRows()
    {
        return m_showEmptyRows;
    }
    
    public void setShowEmptyRows(
            boolean showEmptyRows)
    {
        m_showEmptyRows = showEmptyRows;
    }

    @Override
    public boolean getShowHeader()
    {
        return m_showHeader;
    }

    public void setShowHeader(
            boolean showHeader )
    {
        m_showHeader = showHeader;
    }

    @Override
    public boolean getShowFooter()
    {
        return m_showFooter;
    }

    public void setShowFooter(
            boolean showFooter )
    {
        m_showFooter = showFooter;
    }

}
