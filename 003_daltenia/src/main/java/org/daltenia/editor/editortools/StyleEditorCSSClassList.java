/*
 * Shows the CSS style classes of a style in a grid, filtered by a substring, passes row selection
 * to a listener and removes a class after a yes/no confirmation. refresh rebuilds all rows from
 * CSSStyleLogic.readCSSStyleClasses on each call; prepare, the filter action, position and a
 * successful removal all go through it.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.CSSStyleLogic;
import org.daltenia.editor.editortools.logic.OriginString;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;

@CCGenClass(expressionBase = "#{t.StyleEditorCSSClassList}")
public class StyleEditorCSSClassList extends PageBeanComponent implements Serializable {

	
	@Override
	public String getRootExpressionUsedInPage()
	{
		return "#{t.StyleEditorCSSClassList}";
	}
	
	
	private IListener m_listener;
	
	
	public interface IListener 
	{
		void reactOnSelection(
				String className);
	
	}

	
	/**
	 * One grid row for an OriginString; the remove control is rendered only when isOrigin is true.
	 */
	public class GridItem extends FIXGRIDItem implements Serializable
	{
		OriginString i_os;
		
		public GridItem(OriginString os) 
		{
			i_os = os;
		}
		
		public String getName()
		{
			return i_os.getObject();
		}
		
		public boolean getRenderedRemove()
		{
			return i_os.isOrigin();
		}
		
		/**
		 * A null listener, as in the preview, leaves the selection unreported.
		 */
		public void onRowSelect()
		{
			if (m_listener!=null)
				m_listener.reactOnSelection(i_os.getObject());
		}
		
		public void onRemoveAction(ActionEvent event)
		{
			YESNOPopup.createInstance("Removal of style class",
					"Do you really want to remove the selected style class \"" + i_os.getObject() + "\"?",
					new YESNOPopup.IYesNoListener() 
					{
						@Override
						public void reactOnYes()
						{
							// Removal happens only on yes; no does nothing.
							removeStyleClass(i_os.getObject());
						}
						
						@Override
						public void reactOnNo()
						{
						}
					});
		}
	}
	
	FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding<GridItem>();
	
	StyleWithParent m_style;

	String m_filter;
	
	String m_filterInfo;
	
	public StyleEditorCSSClassList()
	{
		if (HttpSessionAccess.checkIfInLayoutEditorPreview()==true)
		{
			StyleWithParent styleWP = StyleLogic.findDummyStyle();
			prepare(styleWP, null);
		}
	}
	
	public void prepare(StyleWithParent styleWP, IListener listener)
	{
		m_style = styleWP;
		m_listener = listener;
		refresh();
	}
	
	public String getFilter()
	{
		return m_filter;
	}
	
	public void setFilter(String value)
	{
		m_filter = value;
	}
	
	public String getFilterInfo()
	{
		return m_filterInfo;
	}
	
	public void setFilterInfo(String value)
	{
		m_filterInfo = value;
	}
	
	public void onFilterAction(ActionEvent event)
	{
		refresh();
	}
	
	/**
	 * A null filter is treated as empty, and contains("") is true, so all names show; otherwise
	 * the match is a case-sensitive substring test. m_filterInfo is set only when rows are hidden,
	 * for example "3 / 10", and is null otherwise.
	 */
	public void refresh()
	{
		m_grid.getItems().clear();
		List<OriginString> oss = CSSStyleLogic.readCSSStyleClasses(m_style);
		if (m_filter==null) m_filter = "";
		for (OriginString os : oss)
		{
			if (os.getObject().contains(m_filter)==true)
				m_grid.getItems().add(new GridItem(os));
		}
		m_filterInfo = null;
		if (oss.size()!=m_grid.getItems().size())
		{
			m_filterInfo = m_grid.getItems().size() + " / " + oss.size();
		}
	}
	
	/**
	 * Clears the selection first, then selects and scrolls to the first row with that exact name;
	 * with no match nothing stays selected.
	 */
	public void selectItem(String className)
	{
		m_grid.deselectCurrentSelection();
		for (GridItem gi : m_grid.getItems())
		{
			if (gi.getName().equals(className)==true)
			{
				m_grid.selectItem(gi);
				m_grid.ensureItemToBeDisplayed(gi);
				return;
			}
		}
	}
	
	public FIXGRIDListBinding<GridItem> getGrid()
	{
		return m_grid;
	}
	
	/**
	 * Clears the filter before refresh so the target row cannot be hidden, then selects and
	 * focuses the first exact match.
	 */
	public void position(String styleseq)
	{
		m_filter = null;
		refresh();
		
		m_grid.deselectCurrentSelection();
		for (GridItem gi : m_grid.getItems())
		{
			if (gi.i_os.getObject().equals(styleseq)==true)
			{
				m_grid.selectAndFocusItem(gi);
				break;
			}
		}
	}
	
	/**
	 * Any Throwable, Errors included, ends up as a status bar alert, and refresh is skipped in
	 * that case.
	 */
	protected void removeStyleClass(
			String styleClass)
	{
		try
		{
			CSSStyleLogic.removeStyleClass(m_style, styleClass);
			refresh();
		}
		catch (Throwable t)
		{
			Statusbar.outputAlert(t.getMessage());
		}
	}
}
