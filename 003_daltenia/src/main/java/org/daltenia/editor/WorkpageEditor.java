/*
 * Ties the Editor bean to the workpage lifecycle. A close is held back behind a confirmation popup
 * while the Editor reports changed content, and a forced close destroys the Editor. Content-area
 * and display events are forwarded to it. Each hook looks the Editor up through the dispatcher and
 * skips it when none is loaded.
 */
package org.daltenia.editor;

import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.Workpage;

/**
 * Workpage hosting the Editor: asks for confirmation before closing when the
 * layout was changed and forwards display events to the Editor.
 */
public class WorkpageEditor 
extends
	Workpage
{
	/**
	 * Gives the anonymous YES/NO listener a reference to this workpage, since inside the listener
	 * this refers to the listener itself.
	 */
	WorkpageEditor
		m_this = this;
	
	IWorkpageDispatcher
		m_workpageDispatcher;
	
	public WorkpageEditor(
			IWorkpageDispatcher dispatcher, 
			String jspPage, 
			String id, 
			String title, 
			String iconURL, 
			boolean isDecorated)
	{
		super(dispatcher, jspPage, id, title, iconURL, isDecorated);
		m_workpageDispatcher = dispatcher;
	}
	
	/**
	 * Returning false keeps the workpage open while the popup is shown; the close then happens
	 * only through closeWorkpageForced after Yes, and No leaves everything as it is.
	 */
	public boolean close()
	{
		if (getDispatcher().checkIfDispatchedBeanIsLoaded(Editor.class))
		{
			Editor editor = (Editor)getDispatcher().getDispatchedBean(Editor.class);
			if (editor.getContentChanged())
			{
				YESNOPopup.createInstance(
						"Current layout was changed", 
						"Do you really want to leave the editor? Changes will get lost.",
						new YESNOPopup.IYesNoListener(){
							@Override
							public void reactOnYes() {
								m_workpageDispatcher.getWorkpageContainer().closeWorkpageForced(m_this);
							}
	
							@Override
							public void reactOnNo() {
							}
							
						});
				return false;
			}
			else
				return super.close();
		}
		return super.close();
	}

	/**
	 * Destroys the loaded Editor before the base class closes the page.
	 */
	public void closeForced()
	{
		if (getDispatcher().checkIfDispatchedBeanIsLoaded(Editor.class))
		{
			Editor editor = (Editor)getDispatcher().getDispatchedBean(Editor.class);
            editor.destroy();
		}
		super.closeForced();
	}
	
	public boolean isPopupSupported()
	{
		return false;
	}
	
	public void reactOnShownInContentArea()
	{
		super.reactOnShownInContentArea();
		
		if (getDispatcher().checkIfDispatchedBeanIsLoaded(Editor.class))
		{
			Editor editor = (Editor)getDispatcher().getDispatchedBean(Editor.class);
            editor.showEmptyPage();
		}
	}

    public void reactOnDisplay()
    {
        super.reactOnDisplay();
        
        if (getDispatcher().checkIfDispatchedBeanIsLoaded(Editor.class))
        {
            Editor editor = (Editor)getDispatcher().getDispatchedBean(Editor.class);
            editor.sendAsynchMessage();
        }
    }
	
	
}
