package org.daltenia.editor;

import org.daltenia.jsfserver.elements.impl.ROWComponent;

/**
 * A tool in the editor that adds its own buttons to the tool row and can be asked to save.
 */
public interface IEditorTool 
{
	/**
	 * Lets the tool contribute its own buttons (e.g. for saving) to the
	 * main tool row.
	 * 
	 * @param rowComponent
	 */
	public void popuplateToolRow( ROWComponent rowComponent );
	
	/**
	 * Triggers a save action on the tool.
	 */
	public void save ();
}
