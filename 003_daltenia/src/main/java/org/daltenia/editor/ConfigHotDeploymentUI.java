/*
 * Editor page bean for a project's hot deployment settings. prepare stores the project name and
 * listener, then loads through Logic the runtime flag and two package lists into the grids m_grid
 * (included) and m_gridExclude (excluded). The page enables each grid through getters derived from
 * the two flags, and the add and remove actions edit grid rows in memory. onSave writes the flag
 * and both lists back through Logic and then notifies the listener, while onCancel only notifies.
 * prepare must run first, because every read and write is keyed by m_projectName.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

/**
 * The expressionBase is the same string that getRootExpressionUsedInPage returns.
 */
@CCGenClass (expressionBase="#{t.ConfigHotDeploymentUI}")
public class ConfigHotDeploymentUI extends WorkpageDispatchedPageBean implements Serializable {
	
	// Set only by prepare; it is null until then and is the key for every Logic call.
	private String m_projectName;
	// May be null, so each action checks it before notifying.
	private IListener m_listener;
	
	//
	// the packages
	//
	public class GridItem extends FIXGRIDItem implements Serializable {
		/**
		 * Rows created by the add actions hold null here until the user types a name.
		 */
		String m_packageName;

		public String getPackageName() {
			return m_packageName;
		}

		public void setPackageName(String packageName) {
			m_packageName = packageName;
		}
	}
	// True when the stored include list is exactly the wildcard "*"; the include grid is then
	// disabled and save writes just "*".
	boolean m_allPackages;
	boolean m_hotDeploymentActive;
	
	//
	// construction
	//
	public ConfigHotDeploymentUI(IWorkpageDispatcher workpageDispatcher) {
		super(workpageDispatcher);
	}

	
	//
	// implementation of abstract methods
	//
	@Override
	public String getPageName() {
		return "/editor/confighotdeployment.jsp";
	}

	@Override
	public String getRootExpressionUsedInPage() {
		return "#{t.ConfigHotDeploymentUI}";
	}

	
	//
	// API
	//
	public interface IListener {
		public void reactOnSave();
		public void reactOnCancel();
	}
	
	public void prepare(
			String projectName,
			IListener listener) {
		m_projectName = projectName;
		m_listener = listener;
		
		loadFromFile();
		
	}
	
	//
	// getters / setters
	//
	FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding();
	public FIXGRIDListBinding<GridItem> getGrid() {
		return m_grid;
	}
	
	FIXGRIDListBinding<GridItem> m_gridExclude = new FIXGRIDListBinding();
	public FIXGRIDListBinding<GridItem> getGridExclude() {
		return m_gridExclude;
	}
	
	public boolean getAllPackages() {
		return m_allPackages;
	}
	public void setAllPackages(
			boolean allPackages) {
		m_allPackages = allPackages;
	}
	
	public boolean getHotDeploymentActive() {
		return m_hotDeploymentActive;
	}
	public void setHotDeploymentActive(
			boolean hotDeploymentActive) {
		m_hotDeploymentActive = hotDeploymentActive;
	}
	
	// The packages section is enabled exactly when hot deployment is active.
	public boolean getPackagesActive() {
		return m_hotDeploymentActive;
	}
	public void setPackagesActive(
			boolean hotDeploymentActive) {
	}
	
	// The exclude grid below skips the m_allPackages check, so exclusions stay editable even when
	// every package is included.
	public boolean getGridActive() {
		if (!getPackagesActive())
			return false;
		if (m_allPackages)
			return false;
		return true;
	}
	
	public boolean getGridExcludeActive() {
		if (!getPackagesActive())
			return false;
		return true;
	}
	
	//
	// actions
	//
	public void onCancel (ActionEvent event)
	{
		if (m_listener != null) {
			m_listener.reactOnCancel();
		}
	}
	
	public void onSave (ActionEvent event)
	{
		saveToFile();
		if (m_listener != null) {
			m_listener.reactOnSave();
		}
	}


	// The loop walks the selected items and removes each one from the separate items list.
	public void onRemoveItem (ActionEvent event)
	{
		for (GridItem gi: m_grid.getSelectedItems())
		{
			m_grid.getItems().remove(gi);
		}
	}
	
	// The new empty row becomes the only selection and gets focus, so the user can enter its
	// package name at once.
	public void onAddItem (ActionEvent event)
	{
		GridItem gi = new GridItem();
		m_grid.getItems().add(gi);
		m_grid.deselectCurrentSelection();
		m_grid.selectAndFocusItem(gi);
	}
	
	public void onRemoveItemExclude (ActionEvent event)
	{
		for (GridItem gi: m_gridExclude.getSelectedItems())
		{
			m_gridExclude.getItems().remove(gi);
		}
	}
	
	public void onAddItemExclude (ActionEvent event)
	{
		GridItem gi = new GridItem();
		m_gridExclude.getItems().add(gi);
		m_gridExclude.deselectCurrentSelection();
		m_gridExclude.selectAndFocusItem(gi);
	}
	
	//
	// helpers
	//

	private void loadFromFile() {
		// Clearing everything first keeps a second prepare from showing rows or flags left over
		// from an earlier load.
		m_allPackages = false;
		m_grid.getItems().clear();
		m_gridExclude.getItems().clear();
		m_hotDeploymentActive = Logic.checkIfHotDeploymentRuntime(m_projectName);
		// When hot deployment is off, neither package list is read and both grids stay empty.
		if (m_hotDeploymentActive) {
			List<String> pas = Logic.getHotDeploymentPackages(m_projectName);
			for (String pa: pas) {
				// "*" sets the flag only as the sole entry: ["*"] gives the flag true and an empty
				// grid, but ["*", "a.b"] gives two rows, "*" and "a.b", with the flag false.
				if (pa.equals("*") && pas.size() == 1) {
					m_allPackages = true;
					continue;
				}
				GridItem gi = new GridItem();
				gi.setPackageName(pa);
				m_grid.getItems().add(gi);
			}
			List<String> pas1 = Logic.getHotDeploymentPackagesExclude(m_projectName);
			for (String pa: pas1) {
				GridItem gi = new GridItem();
				gi.setPackageName(pa);
				m_gridExclude.getItems().add(gi);
			}
		}
	}
	
	private void saveToFile() {
		// The runtime flag is written first and in every case, before any package handling.
		Logic.setAndSaveHotDeploymentRuntime(m_projectName, m_hotDeploymentActive);

		List<String> packages = new ArrayList();
		List<String> packagesExclude = new ArrayList();
		
		// When hot deployment is inactive, empty lists are passed for both included and excluded
		// packages.
		if (m_hotDeploymentActive) {
			if (m_allPackages) {
				// The wildcard takes the place of the grid rows, which are not written, though
				// they stay in memory.
				packages.add("*");
			}
			else {
				for (GridItem gi: m_grid.getItems()) {
					packages.add(gi.getPackageName());
				}
			}
			for (GridItem gi: m_gridExclude.getItems()) {
				packagesExclude.add(gi.getPackageName());
			}
		}
		Logic.saveHotDeploymentPackages(m_projectName, packages, packagesExclude);
	}
}
