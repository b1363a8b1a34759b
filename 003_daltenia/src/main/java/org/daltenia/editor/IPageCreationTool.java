/*
 * A page bean prepared with a project, page name and file mode; its callback can ask the editor to
 * open a page.
 */
package org.daltenia.editor;

import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.util.ENUMFileMode;

public interface IPageCreationTool extends IPageBean 
{
	public interface ICallBack
	{
		public void openPageInEditor ( String pageName );
	}
	
	public void prepare ( ProjectInfo pi, String pageName, ENUMFileMode enumFileMode, ICallBack callBack );
}
