/*
 * Backs a text editing page: prepare sets the text and listener, cancel just notifies the
 * listener, and take-over wraps the text in a copypaste element, checks it as XML and hands the
 * wrapped text on.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass (expressionBase="#{t.JSPTextEditorUI}")
public class JSPTextEditorUI extends PageBean implements Serializable 
{
	
	public interface IListener
	{
		public void reactOnTakeOver ( String text );
		
		public void reactOnCancel (); 
	}
	
	private IListener m_listener;
	
	@Override
	public String getPageName() {
		return "/editor/jsptexteditor.jsp";
	}
	
	@Override
	public String getRootExpressionUsedInPage() {
		return "#{t.JSPTextEditorUI}";
	}
	
	public void prepare ( String text, IListener listener )
	{
		m_text = text;
		m_listener = listener;
	}
	
	public String getText ()
	{
		return m_text;
	}
	
	public void setText ( String value )
	{
		m_text = value;
	}
	
	public String getMessage ()
	{
		return m_message;
	}
	
	public void onCancelAction ( ActionEvent event )
	{
		if ( m_listener != null )
			m_listener.reactOnCancel();
	}
	
	public void onTakeOverAction ( ActionEvent event )
	{
		try
		{
			// Blank text skips the check but is still handed on wrapped; a null text throws here
			// and ends up as a status bar error.
			if ( m_text.trim().length() > 0 )
			{
				// Wrapping gives one root element, so text with several top-level elements can
				// still validate; invalid XML throws, and the catch below reports it without
				// calling the listener.
				boolean valid = ValueManager.checkIfXMLIsValid("<copypaste>" + m_text + "</copypaste>");
				if ( !valid )
					throw new Exception ("XML is not valid, please check.");
			}
			
			if ( m_listener != null )
				m_listener.reactOnTakeOver("<copypaste>" + m_text + "</copypaste>");
		}
		catch ( Throwable t )
		{
			Statusbar.outputError("Problem occurred: " + t.getMessage(), ValueManager.getStackstraceString(t));
		}
	}
	
	String m_text;
	
	String m_message;
}
