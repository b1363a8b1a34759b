/*
 * Page component that lists name/value entries in a grid and lets the user add, edit, remove,
 * filter by name and sort by category, with a color preview per row. It keeps no store of its own:
 * prepare sets an IListener from which loadValues reads every entry and to which every add, change
 * and remove is forwarded. Each row is a GridItem wrapping one ExtendedValue; writing a row's
 * value notifies the listener at once. loadValues rebuilds all rows from the listener on prepare,
 * refresh, search and remove. Adding runs through an ExtendedValueListNew popup, after which the
 * grid selects the row with the new name if one is present.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.ExtendedValue;
import org.daltenia.editor.editortools.logic.ExtendedValues;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.events.BaseActionEventValueHelp;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.elements.util.DefaultModalPopupListener;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * The expression base matches the value returned by getRootExpressionUsedInPage.
 */
@CCGenClass(
expressionBase="#{t.ExtendedValueList}")
public class ExtendedValueList extends PageBeanComponent implements Serializable
{

    /**
     * Color column is shown unless switched off.
     */
    boolean m_renderedColorColumn = true;
    public boolean getRenderedColorColumn()
    {
        return m_renderedColorColumn;
    }
    public void setRenderedColorColumn(boolean value)
    {
        m_renderedColorColumn = value;
    }
    
    /**
     * Callbacks through which the list reads, writes, resolves and cross-references its entries;
     * the list has no other data source.
     */
    public static interface IListener
    {
        public ExtendedValues getAllExtendedValues();

        public void reactOnNewExtendedValue(String name, String value);

        public void reactOnRemoveExtendedValue(String name);
        
        public void reactOnChangeExtendedValue(String name, String value);

        public void reactOnCrossReferenceAction(ExtendedValue xv, String value);

        public boolean checkIfToRenderFieldInDetailPopup();
        
        public List<String> getValidValuesForNameInDetailPopup();
        
        public String resolveValue(ExtendedValue xv, String value);
        
        public void reactOnValueHelp(ExtendedValue xv);
    }
    
    /**
     * No-op listener: an empty set of values, no field in the detail popup, null valid names, and
     * values returned unresolved.
     */
    public static class DefaultListener implements IListener
    {
        public ExtendedValues getAllExtendedValues()
        {
            return new ExtendedValues();
        }
        public void reactOnNewExtendedValue(String name, String value)
        {
        }
        public void reactOnRemoveExtendedValue(String name)
        {
        }
        public void reactOnChangeExtendedValue(String name, String value)
        {
        }
        public void reactOnCrossReferenceAction(ExtendedValue xv, String value)
        {
        }
        public boolean checkIfToRenderFieldInDetailPopup()
        {
            return false;
        }
        public List<String> getValidValuesForNameInDetailPopup()
        {
            return null;
        }
        public String resolveValue(ExtendedValue xv, String value)
        {
            return value;
        }
        public void reactOnValueHelp(ExtendedValue xv)
        {
        }
    }
    
    /**
     * Handed to the value-help listener so that a value chosen there is written through the
     * GridItem, which notifies the list's listener; every other accessor shown goes straight to
     * the wrapped entry. getValue returns only the entry's own value, without the extended-value
     * fallback GridItem applies.
     */
    public class ExtendedValueWrapper extends ExtendedValue{
        GridItem i_gridItem;
        ExtendedValue i_xv;
        public ExtendedValueWrapper(GridItem gridItem, ExtendedValue xv)
        {
            i_gridItem = gridItem;
            i_xv = xv;
        }
        public void setValue(String value)
        {
            i_gridItem.setValue(value);
        }
        public int compareTo(ExtendedValue o)
        {
            return i_xv.compareTo(o);
        }
        public String getCategory()
        {
            return i_xv.getCategory();
        }
        public void setCategory(String category)
        {
            i_xv.setCategory(category);
        }
        public String getName()
        {
            return i_xv.getName();
        }
        public void setName(String name)
        {
            i_xv.setName(name);
        }
        public String getValue()
        {
            return i_xv.getValue();
        }
        public String getExtendedValue()
        {
            return i_xv.getExtendedValue();
        }
        public void setExtendedValue(String extendedValue)
        {
            i_xv.setExtendedValue(extendedValue);
        }
        public String getEffectiveValue()
        {
            return i_xv.getEffectiveValue();
        }
    }
    
    /**
     * One grid row. A row counts as holding its own value when the entry's value is non-null;
     * otherwise it only shows the extended value and is read-only.
     */
    public class GridItem extends FIXGRIDItem implements Serializable
    {
        ExtendedValue i_xv;
        
        String i_resolvedValue;
        
        String i_resolvedValueReference;
        
        public GridItem(ExtendedValue xv)
        {
            i_xv = xv;
        }

        public ExtendedValue getXv()
        {
            return i_xv;
        }
        
        /**
         * Falls back to the extended value when the entry has no own value, so the grid always
         * shows something for such rows.
         */
        public String getValue()
        {
            String result = i_xv.getValue();
            if (result == null)
                result = i_xv.getExtendedValue();
            return result;
        }
        
        /**
         * After storing, a non-blank value is reported as a change and a null or whitespace-only
         * value as a remove, e.g. "  " removes the entry. Nothing is reported when no listener is
         * set.
         */
        public void setValue(String value)
        {
            i_xv.setValue(value);
            if (m_listener != null)
            {
                if (i_xv.getValue() != null && i_xv.getValue().trim().length() > 0)
                    m_listener.reactOnChangeExtendedValue(i_xv.getName(), i_xv.getValue());
                else
                    m_listener.reactOnRemoveExtendedValue(i_xv.getName());
            }
        }

        public void setXv(ExtendedValue xv)
        {
            i_xv = xv;
        }
        
        /**
         * Edit and remove are shown alternately: edit only when the row has no own value.
         */
        public boolean getRenderedEdit()
        {
            return !getRenderedRemove();
        }

        public boolean getRenderedRemove()
        {
            return i_xv.getValue() != null;
        }
        
        /**
         * No null check on the listener here; the grid is reloaded so the row reflects the
         * listener's state after removal.
         */
        public void onRemoveAction(ActionEvent event)
        {
            m_listener.reactOnRemoveExtendedValue(i_xv.getName());
            loadValues();
        }
        
        /**
         * Copies the extended value into the entry's own value, making the row editable with that
         * text as a start. It writes to the entry directly rather than through setValue, so the
         * listener hears nothing until the user sets a value.
         */
        public void onEditAction(ActionEvent event)
        {
            i_xv.setValue(i_xv.getExtendedValue());
        }
        
        public boolean getEditEnabled()
        {
            return getRenderedRemove();
        }
        
        /**
         * Rows with an own value are drawn black, rows showing only the extended value grey.
         */
        public String getValueForeground()
        {
            if (getEditEnabled())
            	return "#000000";
            else
            	return "#808080";
        }
        
        /**
         * Only values starting with "#" or "rgb" after resolution get a preview, e.g. #FF0000
         * gives bgbackground(#FFFFFF);bgbackground(#FF0000), white painted first and the color
         * over it. Any other value gives null.
         */
        public String getColorBgpaint()
        {
            String v = getResolvedValue();
            if (v != null && (v.startsWith("#") || v.startsWith("rgb")))
            {
                return "bgbackground(#FFFFFF);bgbackground(" + v + ")";
            }
            return null;
        }
        
        /**
         * Values are passed to the listener for resolution only when they contain "@" and a
         * listener is set; all others are returned as they are.
         */
        public String getResolvedValue()
        {
            String v = getValue();
            if (v != null && m_listener != null && v.contains("@"))
            {
                return m_listener.resolveValue(i_xv, v);
            }
            return v;
        }
        
        public void onCrossReferenceAction(ActionEvent event)
        {
        	if (m_listener != null)
        		m_listener.reactOnCrossReferenceAction(i_xv, getValue());
        }
        
        /**
         * Only value-help events are forwarded; other action events on the value field are
         * ignored.
         */
        public void onValueAction(ActionEvent event)
        {
            if (event instanceof BaseActionEventValueHelp)
            {
            	if (m_listener != null)
            		m_listener.reactOnValueHelp(new ExtendedValueWrapper(this, i_xv));
            }
        }
    }
    
    /**
     * Grid binding whose sort runs the default sort first and then, for the category column only,
     * re-sorts its items itself.
     */
    FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding<GridItem>()
    {
    	protected void sortGrid(String sortReference, String objectBindingString, final boolean ascending) 
    	{
    		super.sortGrid(sortReference, objectBindingString, ascending);
    		if ("xv.category".equals(sortReference))
    		{
    			Collections.sort(this.getItems(), new Comparator<GridItem>()
    			{

					// Non-null categories get an "A" prefix and null becomes "Z", so in ascending
					// order every named category sorts before the nulls, e.g. "AZeta" precedes "Z"
					// because 'A' precedes 'Z'.
					public int compare(GridItem o1, GridItem o2)
					{
						String s1 = o1.i_xv.getCategory();
						String s2 = o2.i_xv.getCategory();

						// make sure that null values are shown at the end of the list
						if (s1 == null)
							s1 = "Z";
						else
							s1 = "A" + s1;
						if (s2 == null)
							s2 = "Z";
						else
							s2 = "A" + s2;
						
						// Descending reverses the whole comparison, nulls included, so there the
						// null rows come first.
						if (ascending)
							return s1.compareTo(s2);
						else
							return s2.compareTo(s1);
					}
    				
    			});
    		}
    	}
    };
    
    String m_newName;
    
    boolean m_gridShowemptyrows = true;
    
    /**
     * Default row count, replaced with 8 by switchToGrowingGridMode.
     */
    int m_gridSbvisibleamount = 45;
    
    String m_gridHeight = "100%;150";
    
    long m_focusNewName;
    
    /**
     * Entries from the last load, passed to the new-value popup.
     */
    ExtendedValues m_extendedValues;
    
    private IListener m_listener;
    
    private StyleWithParent m_styleWP;
    
    /**
     * Name filter applied by loadValues.
     */
    String m_valueSearchText;
    
    boolean m_renderCategoryColumn = false;

    boolean m_renderCommandLine = true;
    
    boolean m_renderCrossReferenceColumn = false;
    
    public String getRootExpressionUsedInPage()
    {
        return "#{t.ExtendedValueList}";
    }
    
    /**
     * Must run before any action that uses the listener, since loadValues and the popup callbacks
     * call it without a null check.
     */
    public void prepare(IListener listener)
    {
    	m_listener = listener;
        loadValues();
    }
    
    public boolean getGridShowemptyrows()
    {
        return m_gridShowemptyrows;
    }

    public void setGridShowemptyrows(boolean value)
    {
        m_gridShowemptyrows = value;
    }

    public int getGridSbvisibleamount()
    {
        return m_gridSbvisibleamount;
    }

    public void setGridSbvisibleamount(int value)
    {
        m_gridSbvisibleamount = value;
    }

    public String getGridHeight()
    {
        return m_gridHeight;
    }

    public void setGridHeight(String value)
    {
        m_gridHeight = value;
    }
    
    boolean m_gridSuppressHeadline = false;
    
    boolean m_gridRenderSearchLine = true;
    
    public boolean getRenderCategoryColumn()
    {
        return m_renderCategoryColumn;
    }
    public void setRenderCategoryColumn(boolean value)
    {
        m_renderCategoryColumn = value;
    }

    public boolean getRenderCrossReferenceColumn()
    {
        return m_renderCrossReferenceColumn;
    }
    public void setRenderCrossReferenceColumn(boolean renderCrossReferenceColumn)
    {
        m_renderCrossReferenceColumn = renderCrossReferenceColumn;
    }
    
    public String getValueSearchText()
    {
        return m_valueSearchText;
    }
    public void setValueSearchText(String value)
    {
        m_valueSearchText = value;
    }

    /**
     * Shows 8 rows, clears the fixed height and hides empty rows.
     */
    public void switchToGrowingGridMode()
    {
    	m_gridSbvisibleamount = 8;
    	m_gridHeight = null;
    	m_gridShowemptyrows = false;
    }
    
    public long getFocusNewName()
    {
        return m_focusNewName;
    }
    
    public void setFocusNewName(long value)
    {
        m_focusNewName = value;
    }
    
    public FIXGRIDListBinding<GridItem> getGrid()
    {
        return m_grid;
    }
    
    public String getNewName()
    {
        return m_newName;
    }
    
    public void setNewName(String value)
    {
        m_newName = value;
    }
   
    public boolean getGridSuppressHeadline()
    {
        return m_gridSuppressHeadline;
    }
    public void setGridSuppressHeadline(boolean value)
    {
        m_gridSuppressHeadline = value;
    }

    public boolean getGridRenderSearchLine()
    {
        return m_gridRenderSearchLine;
    }
    public void setGridRenderSearchLine(boolean gridRenderSearchLine)
    {
        m_gridRenderSearchLine = gridRenderSearchLine;
    }
    
    public boolean getRenderCommandLine()
    {
        return m_renderCommandLine;
    }
    public void setRenderCommandLine(boolean value)
    {
        m_renderCommandLine = value;
    }
    
    /**
     * The popup receives the entries from the last load. On success the grid selects the new name
     * before the popup closes; if the listener throws, its message goes to the status bar and the
     * popup stays open for correction.
     */
    public void onAddNewValue(ActionEvent event)
    {
        ExtendedValueListNew ui = new ExtendedValueListNew();
        ui.prepare(m_extendedValues, m_listener.checkIfToRenderFieldInDetailPopup(), new ExtendedValueListNew.IListener() {

            public void reactOnNewValue(String name, String value)
            {
                try
                {
                    m_listener.reactOnNewExtendedValue(name, value);
                    positionGrid(name);
                    closePopup(ui);
                }
                catch (Throwable t)
                {
                    Statusbar.outputAlert(t.getMessage());
                }
            }

            public void reactOnCancel()
            {
                closePopup(ui);
            }

            public List<String> getValidNames()
            {
                return m_listener.getValidValuesForNameInDetailPopup();
            }

            public void reactOnValueHelp(ExtendedValue xv)
            {
            	m_listener.reactOnValueHelp(xv);
            }
        });
        openModalPopup(ui, "Create new value", 0, 0, new DefaultModalPopupListener(this, ui));
    }

    public void refresh()
    {
        loadValues();
    }
    
    public void onValueSearchTextAction(ActionEvent event)
    {
        loadValues();
    }
    
    /**
     * Rebuilds the rows from scratch on every call. Both the search text and each name go through
     * ValueManager.toLowerCaseId before the substring test; a null search text keeps every row,
     * and an entry with a null name is kept whatever the filter.
     */
    private void loadValues()
    {
        m_grid.getItems().clear();
        m_extendedValues = m_listener.getAllExtendedValues();
        String searchText = ValueManager.toLowerCaseId(m_valueSearchText);
        for (ExtendedValue xv : m_extendedValues)
        {
            String name = ValueManager.toLowerCaseId(xv.getName());
            if (searchText == null || name == null || name.contains(searchText))
            {
                m_grid.getItems().add(new GridItem(xv));
            }
        }
    }
    
    /**
     * Clears the selection first, then selects and focuses the first row whose name equals the
     * given one exactly; if none matches, nothing stays selected.
     */
    private void positionGrid(String name)
    {
        m_grid.deselectCurrentSelection();
        for (GridItem gi : m_grid.getItems())
        {
            if (gi.i_xv.getName() != null && gi.i_xv.getName().equals(name))
            {
                m_grid.selectAndFocusItem(gi);
                break; // stop immediately after found item
            }
        }
    }
}
