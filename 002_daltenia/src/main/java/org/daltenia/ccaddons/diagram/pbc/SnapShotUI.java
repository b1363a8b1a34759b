/*
 * Page bean component for taking a snapshot of a chart. It holds the chosen output format, which
 * starts as "SVG", and turns the page's download and show-in-browser actions into IListener calls
 * that carry that format. prepare supplies the listener; before that, or with null, both actions
 * do nothing.
 */
package org.daltenia.ccaddons.diagram.pbc;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

@CCGenClass (expressionBase="#{d.SnapShotUI}")
public class SnapShotUI

          extends PageBeanComponent
          implements Serializable

       {
    
    //===================================================================================
    // Constructors
    //===================================================================================
    public SnapShotUI ()
    {
        
    }
    
    //===================================================================================
    // Listener
    //===================================================================================
    static public interface IListener
    {
        
    	/**
    	 * Receives the format currently held in the component at the moment the action fires.
    	 */
    	public void onDownload (String format);
    	
    	public void onShowInBrowser (String format);
    }
    // Set only through prepare; both action methods check it for null.
    IListener m_listener;
    
    //===================================================================================
    // Members
    //===================================================================================
    String m_format = "SVG";
    
    //===================================================================================
    // Basics
    //===================================================================================
    public String getRootExpressionUsedInPage ()
    {
       return "#{d.SnapShotUI}";
    }
    
    //===================================================================================
    // prepare
    //===================================================================================
    public void prepare (
          IListener listener)
       {
    	m_listener = listener;
       }

    //===================================================================================
    // getFormat and setter
    //===================================================================================
	public String getFormat() {
		return m_format;
	}
	// Any string is accepted as it stands and passed on to the listener on the next action.
	public void setFormat(String format) {
		this.m_format = format;
	}
    
	//===================================================================================
	// onDownload
	//===================================================================================
	public void onDownload (ActionEvent actionEvent)
	{
		// The ActionEvent is not used; only the stored format reaches the listener.
		if (m_listener != null)
			m_listener.onDownload(m_format);
	}
	
	//===================================================================================
	// onShowInBrowser
	//===================================================================================
	public void onShowInBrowser (ActionEvent actionEvent)
	{
		// Same as onDownload, but the listener's show-in-browser callback is called instead.
		if (m_listener != null)
			m_listener.onShowInBrowser(m_format);
	}
}
