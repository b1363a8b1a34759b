/*
 * Wraps a server directory file search over a project's layout file extensions and forwards each
 * file selection to the listener passed to prepare.
 */
package org.daltenia.editor;

import java.io.File;
import java.io.Serializable;

import org.daltenia.ccaddons.pbc.CCServerDirectoryFileSearch;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.pagebean.PageBean;

@CCGenClass (expressionBase="#{t.JSPSearchUI}")
public class JSPSearchUI extends PageBean implements Serializable
{
	public interface IListener
	{
		public void reactOnFileSelected ( File selFile, String relativeFileName );
	}
	private IListener m_listener;
	
	CCServerDirectoryFileSearch m_searchUI = new CCServerDirectoryFileSearch ();
	
	public JSPSearchUI ()
	{
		m_searchUI.setSearchFieldFocus("creation");
	}
	
	@Override
	public String getPageName()
	{
		return "/editor/jspsearch.jsp";
	};
	
	@Override
	public String getRootExpressionUsedInPage()
	{
		return "#{t.JSPSearchUI}";
	};
	
	public void prepare ( ProjectInfo pi, String webcontentDirectory, IListener listener )
	{
		String[] extensions = Logic.findLayoutFileExtensions(pi);
		// The inner listener reads m_listener when a file is selected, not when it is created, so
		// the assignment below still takes effect; with no listener set the selection is ignored.
		m_searchUI.prepare(webcontentDirectory, extensions, new CCServerDirectoryFileSearch.IListener ()
		{
			public void reactOnFileSelected(File selFile, String relativeFileName)
			{
				if ( m_listener != null )
					m_listener.reactOnFileSelected( selFile, relativeFileName );
			}
		});
		m_listener = listener;
	}
	
	public CCServerDirectoryFileSearch getSearchUI ()
	{
		return m_searchUI;
	}

}
