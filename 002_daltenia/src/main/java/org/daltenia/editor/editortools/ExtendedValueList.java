/*
 * Shows the extended values supplied by a listener in a searchable grid and passes edits, removals
 * and new entries back to that listener. prepare stores the listener and fills the grid.
 * loadValues is the single place that rebuilds the rows, one GridItem per value. Each GridItem
 * forwards value changes and removals to the listener. Adding a value opens an
 * ExtendedValueListNew popup whose callback informs the listener, selects the new row and closes
 * the popup. Sorting by "xv.category" replaces the grid's own order with a category order that
 * treats missing categories specially.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.ExtendedValue;
import org.daltenia.editor.editortools.logic.ExtendedValues;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.elements.util.DefaultModalPopupListener;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass(expressionBase = "#{d.ExtendedValueList}")
public class ExtendedValueList extends PageBeanComponent implements Serializable
{

	/**
	 * Set only by prepare; loadValues, onRemoveAction and onAddNewValue call it directly, so
	 * prepare must run before any of them.
	 */
	private IListener m_listener;

	private StyleWithParent m_styleWP;

	/**
	 * Inner class, so each row can reach the outer m_listener and loadValues.
	 */
	public class GridItem extends FIXGRIDItem implements Serializable
	{
		ExtendedValue i_xv;

		public GridItem(ExtendedValue xv) {
			i_xv = xv;
		}

		public ExtendedValue getXv()
		{
			return i_xv;
		}

		/**
		 * Shows the item's own value and falls back to its extended value when no own value is
		 * set.
		 */
		public String getValue()
		{
			String result = i_xv.getValue();
			if (result == null)
				result = i_xv.getExtendedValue();
			return result;
		}

		/**
		 * After storing the text, the stored value decides the outcome: a non-blank value is
		 * reported as a change, while null or only spaces, for example "  ", is reported as a
		 * removal.
		 */
		public void setValue(String value)
		{
			i_xv.setValue(value);
			if (m_listener != null) {
				if ((i_xv.getValue() != null) && (i_xv.getValue().trim().length() > 0))
					m_listener.reactOnChangeExtendedValue(i_xv.getName(), i_xv.getValue());
				else
					m_listener.reactOnRemoveExtendedValue(i_xv.getName());
			}
		}

		public void setXv(ExtendedValue xv)
		{
			i_xv = xv;
		}

		public boolean getRenderedEdit()
		{
			return !getRenderedRemove();
		}

		/**
		 * A row with its own value shows the remove button; a row without one shows the edit
		 * button, because getRenderedEdit is the exact opposite.
		 */
		public boolean getRenderedRemove()
		{
			return i_xv.getValue() != null;
		}

		public void onRemoveAction(ActionEvent event)
		{
			// loadValues rebuilds every row from the listener afterwards, so this GridItem is
			// dropped from the grid.
			m_listener.reactOnRemoveExtendedValue(i_xv.getName());
			loadValues();
		}

		public void onEditAction(ActionEvent event)
		{
			// Copying the extended value into the own value makes getRenderedRemove and
			// getEditEnabled true, which also turns the text from grey to black.
			i_xv.setValue(i_xv.getExtendedValue());
		}

		public boolean getEditEnabled()
		{
			return getRenderedRemove();
		}

		public String getValueForeground()
		{
			if (getEditEnabled())
				return "#000000";
			else
				return "#808080";
		}

	}

	public interface IListener
	{

		public ExtendedValues getAllExtendedValues();

		public void reactOnNewExtendedValue(String name, String value);

		public void reactOnRemoveExtendedValue(String name);

		public void reactOnChangeExtendedValue(String name, String value);

		public boolean checkIfToRenderFieldInDetailPopup();

		public List<String> getValidValuesForNameInDetailPopup();

	}

	/**
	 * The grid subclass adds special handling for the category column to the normal sort.
	 */
	FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding<GridItem>() {
		protected void sortGrid(String sortReference, String objectBindingString, boolean ascending)
		{
			// The default sort runs first; for the category reference its order is then replaced
			// completely.
			super.sortGrid(sortReference, objectBindingString, ascending);

			if ("xv.category".equals(sortReference)) {
				Collections.sort(getItems(), new Comparator<GridItem>() {
					public int compare(GridItem o1, GridItem o2)
					{
						// items without category are sorted behind the ones with category
						String s1 = o1.i_xv.getCategory();
						String s2 = o2.i_xv.getCategory();
						// A null category becomes "Z" and any other becomes "A" plus the category,
						// for example "Font" becomes "AFont", and "AFont" is less than "Z".
						// Ascending therefore lists the categorised items alphabetically and the
						// uncategorised ones last. Descending swaps the operands, which reverses
						// the whole order, so the uncategorised items then come first.
						if (s1 == null)
							s1 = "Z";
						else
							s1 = "A" + s1;
						if (s2 == null)
							s2 = "Z";
						else
							s2 = "A" + s2;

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

	/**
	 * This field, m_gridSbvisibleamount and m_gridHeight are the fixed-size grid defaults that
	 * switchToGrowingGridMode overrides.
	 */
	boolean m_gridShowemptyrows = true;

	int m_gridSbvisibleamount = 45;

	String m_gridHeight = "100%;150";

	long m_focusNewName;

	/**
	 * The set returned by the latest loadValues call; onAddNewValue passes it to the popup for its
	 * duplicate-name check.
	 */
	ExtendedValues m_extendedValues;

	String m_valueSearchText;

	boolean m_renderCategoryColumn = false;

	boolean m_renderCommandLine = true;

	@Override
	public String getRootExpressionUsedInPage()
	{
		return "#{d.ExtendedValueList}";
	}

	/**
	 * Loads the rows at once, so the grid is filled as soon as the listener is known.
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

	public String getValueSearchText()
	{
		return m_valueSearchText;
	}

	public void setValueSearchText(String value)
	{
		m_valueSearchText = value;
	}

	/**
	 * Shows 8 rows, drops the fixed height and hides empty rows.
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
		this.m_gridRenderSearchLine = gridRenderSearchLine;
	}

	public boolean getRenderCommandLine()
	{
		return m_renderCommandLine;
	}

	public void setRenderCommandLine(boolean value)
	{
		m_renderCommandLine = value;
	}

	public void onAddNewValue(ActionEvent event)
	{
		ExtendedValueListNew ui = new ExtendedValueListNew();
		// Whether the popup shows a free text field or a name selection is decided by the listener
		// at the moment the popup opens.
		ui.prepare(m_extendedValues, m_listener.checkIfToRenderFieldInDetailPopup(), new ExtendedValueListNew.IListener() {
			public void reactOnNewValue(String name, String value)
			{
				// If the listener throws, the message goes to the status bar and closePopup is
				// skipped, so the popup stays open for correction.
				try {
					m_listener.reactOnNewExtendedValue(name, value);
					// Only finds the row if the item list already holds the new value, for example
					// because the listener called refresh; otherwise it just clears the selection.
					positionGrid(name);
					closePopup(ui);
				} catch (Throwable t) {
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
	 * Clears and refills the rows. A null search text keeps every value. Otherwise both the search
	 * text and each name go through ValueManager.toLowerCaseId, and a name is kept when it
	 * contains the search text, so "size" keeps "fontsize". A value whose converted name is null
	 * is always kept.
	 */
	private void loadValues()
	{
		m_grid.getItems().clear();
		m_extendedValues = m_listener.getAllExtendedValues();
		String searchText = ValueManager.toLowerCaseId(m_valueSearchText);
		for (ExtendedValue xv : m_extendedValues) {
			String name = ValueManager.toLowerCaseId(xv.getName());
			if (searchText != null) {
				if (name != null) {
					if (!name.contains(searchText))
						continue;
				}
			}
			m_grid.getItems().add(new GridItem(xv));
		}
	}

	/**
	 * Selects and focuses the first row whose name equals the given one exactly; with no match,
	 * nothing ends up selected.
	 */
	private void positionGrid(String name)
	{
		m_grid.deselectCurrentSelection();
		for (GridItem gi : m_grid.getItems()) {
			if (gi.i_xv.getName() != null && gi.i_xv.getName().equals(name)) {
				m_grid.selectAndFocusItem(gi);
				break;
			}
		}
	}

}
