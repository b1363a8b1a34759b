/*
 * Dialog bean that offers a grid of icon-font code points and hands the chosen one, as a lowercase
 * hex string, to a listener. The constructor fills the grid once for the font family; prepare sets
 * the preselection and the listener; onIconAction records the clicked code; onOKAction passes it
 * on.
 */
package org.daltenia.editor;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.daltenia.jsfserver.elements.BaseActionEvent;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.util.ExpressionManagerV;

/**
 * Dialog supporting the selection of fontawesome icons
 * 
 */
public class EditorFontAwesomeHexcode extends PageBean {
	
	/**
	 * One grid row, filled by construct with sixteen hex code strings, one per icon cell.
	 */
	public class GridItem extends FIXGRIDItem {
		
		List<String> i_hexcodes = new ArrayList<String>();
		
		public List<String> getHexcodes() { return i_hexcodes; }
				
	}

	/*******************************************************************************
	 * Listener
	 */
	static public interface IListener {
		public void reactOnOK(String selectedHexcode);
	}
	String m_selectedHexcode;
	
	FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding<GridItem>();
		
	IListener m_listener;
	
	String m_fontFamily = "FontAwesome";

	public EditorFontAwesomeHexcode() {
		construct();
	}
	
	public EditorFontAwesomeHexcode(String fontFamily) {
		m_fontFamily = fontFamily;
		construct();
	}
	
	@Override
	public String getPageName() {
		return "/editor/editorawesomefonthexcode.jsp";
	}
	
	public String getRootExpressionUsedInPage() {
		return "#{t.EditorFontAwesomeHexcode}";
	}
	
	public String getFontFamily()
	{
		return m_fontFamily;
	}
	
	/**
	 * Fills 50 rows of 16 consecutive code points, 800 in all. FontAwesome starts at 0xf000 and
	 * SAPIcons at 0xe000, so row 1, column 2 is 0xf012, stored as "f012". Any other family leaves
	 * the grid empty.
	 */
	private void construct()
	{
		if("FontAwesome".equals(m_fontFamily))
		{
			for(int i=0; i<50; i++)
			{
				GridItem gi = new GridItem();
				for(int j=0; j<16; j++)
				{
					int hci = 0xf000 +(i*16+j);
					gi.i_hexcodes.add( Integer.toHexString(hci) );
				}
				m_grid.getItems().add(gi);
			}
		}
		else
		if("SAPIcons".equals(m_fontFamily))
		{
			for(int i=0; i<50; i++)
			{
				GridItem gi = new GridItem();
				for(int j=0; j<16; j++)
				{
					int hci = 0xe000 +(i*16+j);
					gi.i_hexcodes.add( Integer.toHexString(hci) );
				}
				m_grid.getItems().add(gi);
			}
		}
		
	}
	
	public void prepare(String selectedHexcode, IListener listener)
	{
		m_selectedHexcode = selectedHexcode;
		m_listener = listener;
	}
	
	public String getSelectedHexcode()
	{
		return m_selectedHexcode;
	}
	
	public void setSelectedHexcode(String selectedHexcode)
	{
		m_selectedHexcode = selectedHexcode;
	}
	
	public FIXGRIDListBinding<GridItem> getGrid()
	{
		return m_grid;
	}
	
	/**
	 * The event must be a BaseActionEvent; its source reference is evaluated as an expression, and
	 * the resulting String becomes the selection.
	 */
	public void onIconAction(ActionEvent event)
	{
		BaseActionEvent e = (BaseActionEvent)event;
		m_selectedHexcode = (String)ExpressionManagerV.getValueForExpressionString(FacesContext.getCurrentInstance(), e.getSourceReference());
	}
	
	/**
	 * Passes on the current selection, which may still be the preselection from prepare or null,
	 * but only if a listener was set.
	 */
	public void onOKAction(ActionEvent event)
	{
		if(m_listener!=null)
			m_listener.reactOnOK(m_selectedHexcode);
	}

}
