/*
 * Prepares a ControlPaletteUI for preview by calling ControlArrangement.initialize with this
 * class's class loader, then calling prepare with two null arguments.
 */
package org.daltenia.editor.preview;

import org.daltenia.editor.ControlArrangement;
import org.daltenia.editor.ControlPaletteUI;
import org.daltenia.jsfserver.managedbean.preview.IPreviewInstanceConfigurator;

public class ControlPaletteUI_PREV
	implements IPreviewInstanceConfigurator<ControlPaletteUI>
{
	@Override
	public void configureForPreview(String beanName, ControlPaletteUI instance)
	{
		// Runs before prepare so the arrangement is set up before the palette is prepared.
		ControlArrangement.initialize(getClass().getClassLoader());
		
		instance.prepare(null, null);
	}
}
