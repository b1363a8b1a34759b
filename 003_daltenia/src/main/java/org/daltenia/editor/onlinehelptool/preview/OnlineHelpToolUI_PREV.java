/*
 * Sets up an OnlineHelpToolUI for preview with a ProjectInfo that has only its project and web
 * content directories set. It then calls prepare, which runs the help directory lookup.
 */
package org.daltenia.editor.onlinehelptool.preview;

import org.daltenia.editor.onlinehelptool.OnlineHelpToolUI;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.managedbean.preview.IPreviewInstanceConfigurator;

public class OnlineHelpToolUI_PREV
    implements IPreviewInstanceConfigurator<OnlineHelpToolUI>
{
	@Override
	public void configureForPreview( String beanName, OnlineHelpToolUI instance)
	{
		ProjectInfo pi = new ProjectInfo();
		pi.setProjectdirectory("c:/dev_user/git/daltenia_demos/");
		pi.setWebcontentdirectory("c:/dev_user/git/daltenia_demos/webcontent/");
		instance.prepare( pi );
	}
}
