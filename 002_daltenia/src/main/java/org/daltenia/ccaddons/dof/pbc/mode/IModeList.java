package org.daltenia.ccaddons.dof.pbc.mode;

/**
 * Settings of an object list: what the user may do and how the grid is shown.
 */
public interface IModeList
{
    public boolean getItemsEditable();

    public boolean getEnabledCreation();

    public boolean getEnabledRemoval();

    public boolean getEnabledDetailSelection();

    public boolean getEnabledFiltering();

    public int getGridSbVisibleAmount();

    public String getGridHeight();

    public boolean getShowEmptyRows();

    public boolean getShowHeader();

    public boolean getShowFooter();
}
