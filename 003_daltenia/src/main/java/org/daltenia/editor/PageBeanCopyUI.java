/*
 * Edits a project's list of page bean copy settings in a grid and runs the copy. prepare stores
 * the project and listener, then loads the grid from the settings Logic reads for that project
 * name. The add and remove actions change the grid rows. Save and copy both first validate and
 * persist every row through save(). Save then notifies the listener, while copy shows the protocol
 * from Logic.executePageBeanCopy in a popup whose OK button notifies it. prepare must run before
 * any action, because save and copy read the project name from m_projectInfo.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.OKPopup;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.pagebean.PageBean;

/**
 * UI for the page bean copy action
 * 
 */
@CCGenClass(expressionBase = "#{t.PageBeanCopyUI}")
public class PageBeanCopyUI extends PageBean implements Serializable {

	public static interface IListener {
		public void onSaveProcessed();

		public void onCopyProcessed();
	}

	private IListener m_listener;

	private ProjectInfo m_projectInfo;
	
	public class GridItem extends FIXGRIDItem implements Serializable
	{
		/**
		 * The row holds the component info object itself, so edits made through getCi change the
		 * same object that save() later collects.
		 */
		ProjectInfo.EditorPageBeanComponentInfo i_ci;
		
		public GridItem(ProjectInfo.EditorPageBeanComponentInfo ci)
		{
			i_ci = ci;
		}

		public ProjectInfo.EditorPageBeanComponentInfo getCi() {
			return i_ci;
		}
		
	}
	
	FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding();
	
	public PageBeanCopyUI() {
	}

	@Override
	public String getPageName() {
		return "/editor/pagebeancopy.jsp";
	}

	@Override
	public String getRootExpressionUsedInPage() {
		return "#{t.PageBeanCopyUI}";
	}

	public void prepare(ProjectInfo pi, IListener listener) {
		m_projectInfo = pi;
		m_listener = listener;
		fillGrid();
	}

	public FIXGRIDListBinding<GridItem> getGrid() {
		return m_grid;
	}
	
	public void onRemoveItemAction(ActionEvent event) {
		try {
			// If nothing is selected or removal fails for any reason, the action does nothing and
			// reports nothing.
			m_grid.getItems().remove(m_grid.getSelectedItem());
		} catch (Throwable t) {
		}
	}

	public void onAddItemAction(ActionEvent event) {
		// A new row starts with an empty component info, so save() rejects it until the layout
		// directory and Java package are filled in.
		GridItem gi = new GridItem(new ProjectInfo.EditorPageBeanComponentInfo());
		m_grid.getItems().add(gi);
		m_grid.selectAndFocusItem(gi);
	}

	public void onSaveAction(ActionEvent event) {
		save();
		if (m_listener != null)
			m_listener.onSaveProcessed();
	}
	
	public void onCopyAction (ActionEvent event)
	{
		// save() reports its own problems in the status bar and returns normally, so the copy is
		// still attempted after a failed validation.
		save();
		if (m_grid.getItems().size()==0)
		{
			Statusbar.outputAlert("No copy information defined.");
			return;
		}
		String protocol = Logic.executePageBeanCopy(m_projectInfo.getName());
		// The listener hears about the copy only when the user confirms the protocol popup, not
		// when the copy returns.
		OKPopup op = OKPopup.createInstance("Protocol", protocol, new OKPopup.IOKListener() {
			public void reactOnOK() {
				if (m_listener != null)
					m_listener.onCopyProcessed();
			}
		});
		op.getModalPopup().setWidth(800);
		op.getModalPopup().setHeight(600);
		
	}

	private void fillGrid()
	{
		// Clearing first means a repeated prepare replaces the rows instead of appending to them.
		m_grid.getItems().clear();
		List<ProjectInfo.EditorPageBeanComponentInfo> cis = Logic.readPageBeanCopyInfosFromFile(m_projectInfo.getName());
		for (ProjectInfo.EditorPageBeanComponentInfo ci : cis)
		{
			GridItem gi = new GridItem(ci);
			m_grid.getItems().add(gi);
		}
		
	}
	
	private void save() {
		try {
			List<ProjectInfo.EditorPageBeanComponentInfo> cis = new ArrayList<ProjectInfo.EditorPageBeanComponentInfo>();
			for (GridItem gi : m_grid.getItems())
			{
				// Checking stops at the first row with an empty layout directory or Java package,
				// and then nothing is saved. The exception message is what appears in the status
				// bar.
				if (gi.i_ci.getJspDirectory() == null || gi.i_ci.getJspDirectory().length()==0)
				{
					throw new Exception("Layout directory needs to be defined");
				}
				if (gi.i_ci.getJavaPackage() == null || gi.i_ci.getJavaPackage().length()==0)
				{
					throw new Exception("Java package needs to be defined");
				}
				cis.add(gi.i_ci);
			}
			Logic.savePageBeanCopyInfos(m_projectInfo.getName(), cis);

			// The source update runs only after the settings were written without an exception.
			m_projectInfo.triggerSrcUpdateInEclipse();			
			Statusbar.outputSuccess("Configuration was saved.");
		} catch (Throwable t) {
			Statusbar.outputAlert(t.getMessage());
		}

	}

}
