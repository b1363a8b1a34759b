/*
 * Small page bean that offers a link to the Maven documentation and a cancel action.
 * onOpenDocumentationAction fires a trigger that the page uses together with the URL property.
 * Cancel is forwarded to the listener registered through prepare, and is ignored if none is set.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.elements.util.Trigger;
import org.daltenia.jsfserver.pagebean.PageBean;

/**
 * This class provides the functionality for the maven installation.
 */
@CCGenClass (expressionBase="#{t.MavenProjectUI}")
public class MavenProjectUI
	extends PageBean
	implements Serializable
	{
	/**
	 * Listener for actions requested by user
	 */
	public static interface IListener
	    {
	    public void reactOnCancel ();
	    }
	//
	// Instance variables
	private IListener m_listener;
	
	// Fired by onOpenDocumentationAction and read by the page through getMavenURLTrigger,
	// alongside the URL from getMavenURL.
	Trigger m_mavenURLTrigger = new Trigger ();
	
	String m_mavenURL = "http://docs.example/maven";
	//
	// Constructors
	public MavenProjectUI ()
	    {
	    }
	
	//
	// Standard methods
	public String getPageName ()
	    {
	    return "/editor/mavenproject.jsp";
	    }
	
	public String getRootExpressionUsedInPage ()
	    {
	    return "#{t.MavenProjectUI}";
	    }
	
	public void prepare (IListener listener)
	    {
		m_listener = listener;
	    }

	public void onCancelAction (ActionEvent event)
		{
		// Without a registered listener, cancel does nothing.
		if (m_listener != null)
			{
			m_listener.reactOnCancel();
			}
		}
	
	public void onOpenDocumentationAction (ActionEvent event)
	    {
		m_mavenURLTrigger.trigger();
	    }

	
	public Trigger getMavenURLTrigger ()
	    {
		return m_mavenURLTrigger;
	    }



	public String getMavenURL ()
	    {
		return m_mavenURL;
	    }



	public void setMavenURL (String value)
	    {
		m_mavenURL = value;
	    }

		



	
	}
