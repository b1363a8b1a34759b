/*
 * Page bean for a tool that shows a project's online help markdown files. prepare(ProjectInfo)
 * stores the project and calls refreshContent, which asks OnlineHelpToolLogic for the help
 * directory and points the inner markdown directory component at it under the property files
 * directory. The inner class reads the outer fields m_relDirectory and m_projectInfo, so it works
 * only after a successful refresh. It builds drag data for files and, when an editor closes,
 * writes the edited text to two runtime copies.
 */
package org.daltenia.editor.onlinehelptool;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.daltenia.ccaddons.pbc.markdown.CCMarkDownDirectory;
import org.daltenia.editor.Logic;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.IToolUI;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

@CCGenClass (expressionBase="#{t.OnlineHelpToolUI}")
public class OnlineHelpToolUI extends WorkpageDispatchedPageBean
    implements IToolUI
{
	
    //---------------------------------------------------------------------
    // CONSTRUCTION
	//---------------------------------------------------------------------
	public OnlineHelpToolUI (IWorkpageDispatcher workpageDispatcher)
	{
		super(workpageDispatcher);
	}

	public String getPageName()
	{
		return "/onlinehelptool/onlineHelpTool.jsp";
	}
	
	public String getRootExpressionUsedInPage()
	{
		return "#{t.OnlineHelpToolUI}";
	}
	
    //---------------------------------------------------------------------
    // INTERFACES
 	//---------------------------------------------------------------------
	public interface IListener
		extends Serializable
	{
		
	}
	
    //---------------------------------------------------------------------
    // MEMBERS
	//---------------------------------------------------------------------
	private IListener m_listener;
	
	private ProjectInfo m_projectInfo;
	
	// True only after refreshContent found a help directory.
	boolean m_active = false;
	
	MyMarkDownDirectory m_directoryUI = new MyMarkDownDirectory();
	
	// Help directory as written in the config, relative to the property files directory; null
	// while inactive.
	private String m_relDirectory;
	
	//---------------------------------------------------------------------
    // IToolUI methods
 	//---------------------------------------------------------------------		
	public void prepare( IListener listener )
	{
		m_listener = listener;
	}

	@Override
	public void prepare(ProjectInfo projectInfo) 
	{
		m_projectInfo = projectInfo;
		refreshContent();
	}

	//---------------------------------------------------------------------
    // BUSINESS
 	//---------------------------------------------------------------------
	public boolean isActive()
	{
		return m_active;
	}
	
	public CCMarkDownDirectory getDirectoryUI()
	{
		return m_directoryUI;
	}

	public String getRelDirectory() {
		return m_relDirectory;
	}
	
	private void refreshContent()
	{
		// State is cleared first so that a failed lookup leaves the tool inactive with no
		// directory shown, not the previous project's content.
		m_active = false;
		m_relDirectory = null;
		m_directoryUI.setDirectory(null);
		if (m_projectInfo != null)
		{
			String onlineHelpDirectory = OnlineHelpToolLogic.instance().readOnlineHelpDirectory( m_projectInfo );
			if (onlineHelpDirectory == null)
				return;
			
			// For example, property files directory "/p" and help directory "help" give "/p/help"
			// before encoding.
			String fullDirectory = m_projectInfo.getPropertyfilesdirectory() + "/" + onlineHelpDirectory;
			fullDirectory = ValueManager.encodeIntoValidDirectoryName(fullDirectory);
			m_relDirectory = onlineHelpDirectory;
			m_directoryUI.setDirectory(fullDirectory);
			m_active = true;
		}
	}

	public class MyMarkDownDirectory
		extends CCMarkDownDirectory
	{
		/**
		 * Drag data holds the help file's project-relative path without its extension. For
		 * example, m_relDirectory "help" and file "a/b.md" give "help/a/b.md", then
		 * "/help/a/b.md", then "/help/a/b".
		 */
		protected String createDragsendForItem(FileInfo object)
		{
			String projectRelFileName = m_relDirectory + "/" + object.getRelFileName();
			if (!projectRelFileName.startsWith("/"))
				projectRelFileName = "/" + projectRelFileName;
			projectRelFileName = ValueManager.encodeIntoValidFileName(projectRelFileName);
			int index = projectRelFileName.lastIndexOf(".");
			projectRelFileName = projectRelFileName.substring(0, index);

			// The single "expression" entry is packed into one string by
			// ValueManager.encodeComplexValue.
			Map<String, String> map = new HashMap<String, String>();
			map.put("expression", projectRelFileName);
			return ValueManager.encodeComplexValue(map);
		}

		@Override
		protected void closeEditor(IPageBean editor, String textInEditor,
				String fileName)
		{
			// The base class handles the normal close first; the runtime copies are then written
			// with the same text.
			super.closeEditor(editor, textInEditor, fileName);
			
			saveCopiesInRuntime(textInEditor, fileName);
		}
		
		protected void saveCopiesInRuntime(String textInEditor,
				String fileName)
		{
			// Only the file's own name is kept, so a file in a subfolder of the help directory is
			// copied directly into m_relDirectory at runtime.
			String name = new File(fileName).getName();
			
			// ==========================================================================
			// first save: in the project's class directory
			
			String runtimeFileName = m_projectInfo.getJavaclassdirectory() + "/" + m_relDirectory + "/"
					+ name;
			runtimeFileName = ValueManager.encodeIntoValidFileName(runtimeFileName);
			
			FileManager.ensureDirectoryForFileExists(runtimeFileName);
			FileManager.writeUTF8File(runtimeFileName, textInEditor, true);
			
			// ==========================================================================
			// 2nd save: in the deployment classes directory
			
			String path = "/" + m_relDirectory + "/"
					+ name;
			// The deployment copy is addressed as a class loader path, and Logic picks the
			// deployment classes directory that belongs to that path.
			path = ValueManager.encodeIntoValidClassLoaderPath(path, false);
			String dir = Logic.getDeploymentClassesDirectoryForFile(m_projectInfo, path);
			String deployFileName = dir + "/" + path;
			deployFileName = ValueManager.encodeIntoValidFileName(deployFileName);
			
			FileManager.ensureDirectoryForFileExists(deployFileName);
			FileManager.writeUTF8File(deployFileName, textInEditor, true);
		}
	}
}
