/*
 * Tool page that shows a selector of all maps in the current project together with a MapDetailUI
 * for the selected map. The constructor takes the project from the Tools top owner. prepare makes
 * sure a map exists, fills the selector and selects the first entry. selectMap is the central
 * switch: it creates or reuses the detail bean and asks about unsaved changes before leaving a
 * map. It also wires the detail bean's listener to Project operations and to saveCurrentMap, so
 * each map change is saved straight away. Creating or removing a map refills the selector and
 * selects a map again.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.IToolUI;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.editor.util.MapLogic;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.util.log.CLog;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

/**
 * Overview about all maps -> a select box for maps and the content UI (see other P&E bean).
 */
@CCGenClass (expressionBase="#{t.MapOverviewUI}")
public class MapOverviewUI
    extends WorkpageDispatchedPageBean
    implements IToolUI, Serializable
	{
	//
	// Instance variables
	Tools m_tools;
	/**
	 * The project info
	 */
	ProjectInfo m_projectInfo;
	/**
	 * Valid values for the selection of the map
	 */
	ValidValuesBinding m_mapIdVVS = new ValidValuesBinding ();
	/**
	 * Id for the new map
	 */
	String m_newMapId;
	/**
	 * Selected map
	 */
	String m_mapId;
	/**
	 * Visual map content
	 */
	MapDetailUI m_contentUI = null;
	//
	// Constructors
	public MapOverviewUI (IWorkpageDispatcher dispatcher)
        {
        super(dispatcher);
        //
        try
        	{
            // Any failure here, including a failed cast, is only logged, which leaves m_tools and
            // m_projectInfo unset.
            m_tools = (Tools)dispatcher.getTopOwner();
            prepare (m_tools.getCurrentProjectInfo());
        	}
        catch (Throwable t)
        	{
            CLog.L.log(CLog.LL_ERR, "Problem initializing MapOverviewUI", t);
        	}
        //
        // make sure that for layout editor we have a project definition
        if (HttpSessionAccess.checkIfInLayoutEditorPreview())
        	{
        	// In the layout editor preview a project with a fixed local test directory is
        	// prepared, so that the page has data to render.
        	ProjectInfo pi = new ProjectInfo ();
        	pi.setProjectdirectory("c:\\temp\\testproject");
        	prepare (pi);
        	}
        }
	//
	// Standard methods
	public String getPageName ()
	    {
	    return "/editor/mapoverview.jsp";
	    }
	
	public String getRootExpressionUsedInPage()
	    {
	    return "#{t.MapOverviewUI}";
	    }
	
	//
	// Tool methods
	@Override
	public void prepare(ProjectInfo projectInfo)
	    {
		m_projectInfo = projectInfo;
		
		// Ensures the selector normally has at least one entry to select below.
		MapLogic.ensureOneMapExists (m_projectInfo);
		
		fillMapIdVVS ();
		
		// If the selector is empty, firstId stays null and selectMap drops the detail bean.
		String firstId = null;
		Iterator<ValidValuesBinding.ValidValue> vvs = m_mapIdVVS.getValidValues();
		if (vvs.hasNext())
			{
			firstId = vvs.next().getValue();
			}
		selectMap (firstId);
	    }


	//
	// Public methods
	public void onNewMapAction (ActionEvent event)
	    {
		// Null, empty or whitespace-only ids are rejected with a status bar alert and nothing is
		// created.
		if (m_newMapId == null || m_newMapId.trim().length() == 0)
			{
			Statusbar.outputAlert("Please define a proper id.");
			return;
			}
		MapLogic.createMap (m_projectInfo, m_newMapId);
		fillMapIdVVS ();
		selectMap (m_newMapId);
		// Cleared so that the input field is empty after creation.
		m_newMapId = null;
	    }
	
	public void onMapIdAction (ActionEvent event)
	    {
		// m_mapId has already been set by the selector binding before this action runs.
		if (m_mapId == null)
			return;
		selectMap (m_mapId);
	    }


	
	public String getNewMapId ()
	    {
		return m_newMapId;
	    }


	public void setNewMapId (String value)
	    {
		m_newMapId = value;
	    }

	public ValidValuesBinding getMapIdVVS ()
	    {
		return m_mapIdVVS;
	    }

	
	public String getMapId ()
	    {
    	return m_mapId;
	    }


	public void setMapId (String value)
	    {
    	m_mapId = value;
	    }



	public MapDetailUI getContentUI ()
	    {
		return m_contentUI;
	    }
	
	// Save is enabled only while a detail bean exists and holds unsaved changes.
	public boolean getEnabledSave ()
	    {
		if (m_contentUI == null)
			return false;
		if (m_contentUI.isDirty())
			return true;
		return false;
	    }

    public void onSaveAction (ActionEvent event)
    	{
    	saveCurrentMap ();
    	}
    
    public void onRemoveMapAction (ActionEvent event)
    	{
    	// The map is removed only after the user answers Yes; No leaves everything unchanged.
    	YESNOPopup.createInstance("Remove map \"" + m_mapId + "\"", "Do you really want to remove the map \"" + m_mapId+"\"?", new YESNOPopup.IYesNoListener ()
                {
    		
                    @Override
                    public void reactOnYes()
                        {
                    	removeCurrentMap ();
                        }
    		
                    @Override
                    public void reactOnNo()
                        {
                        }
                });
    	}
	
	
	
	//
	// Private methods
	/**
	 * Remove map selected by user
	 */
	private void removeCurrentMap ()
	    {
		MapLogic.removeMap(m_projectInfo, m_mapId);
		// Re-running prepare refills the selector and selects its first remaining map.
		prepare (m_projectInfo);
	    }
	
	/**
	 * Fills the map selector
	 */
	private void fillMapIdVVS ()
	    {
		m_mapIdVVS.clear();
		List<String> ids = MapLogic.findAllMaps (m_projectInfo);
		for (String id : ids)
			{
			m_mapIdVVS.addValidValue(id, id);
			// Sorting runs after each addition, so the final list ends up sorted by name.
			m_mapIdVVS.sortByName();
			}
	    }
	
	/**
	 * Selects a map for visualization
	 */
	private void selectMap (final String id )
		{
		m_mapId = id;
		if (m_contentUI == null)
			{
			m_contentUI = new MapDetailUI (getOwningDispatcher());
			}
		else
			{
			// With unsaved changes, the switch is postponed. The popup callbacks save or clear the
			// dirty flag and then call selectMap again, so that second call passes this branch and
			// completes the switch.
			if (m_contentUI.isDirty())
				{	
				YESNOPopup.createInstance("Unsaved changes", "There are unsaved changed in the map " + m_contentUI.getMapId() + ". Do you want to save the changes?", new YESNOPopup.IYesNoListener ()
                        {
	        		
	                        @Override
	                        public void reactOnYes()
	                            {
	                        	// m_contentUI still holds the old map at this point, so the save
	                        	// writes the old map under its own id.
	                        	saveCurrentMap ();
	                        	selectMap (id);
	                            }
	        		
	                        @Override
	                        public void reactOnNo()
	                            {
	                        	m_contentUI.setDirty (false);
	                        	selectMap (id);
	                            }
                        });
				// The selector goes back to the map still on screen until the user answers.
				m_mapId = m_contentUI.getMapId();
				return;
				}
			}
		// A null id, which happens when the project has no map, discards the detail bean and
		// leaves getEnabledSave false.
		if (m_mapId != null)
			{
			m_contentUI.prepare (m_projectInfo, 
					m_mapId,
					new MapDetailUI.IListener ()
                        {
	        		
	                        @Override
	                        public void reactOnOpenRequested(String path, ENUMFileMode fileMode)
	                            {
	                        	openPageFile (path, fileMode);
	                            }
	        		
	                        @Override
	                        public void reactOnRemove(String path, ENUMFileMode fileMode)
	                            {
	                            // The file is removed through Project, and then the map is saved.
	                            removePageFile (path, fileMode);
	                        	saveCurrentMap ();
	                            }
	        		
	                        @Override
	                        public void reactOnSelectInProjectTree(String path, ENUMFileMode fileMode)
	                            {
	                        	showPageFile (path, fileMode);
	                            }
	        		
	                        @Override
	                        public void reactOnNewLayoutRequested(Project.ILayoutCreatedCallBack layoutCreatedCallBack)
	                            {
                                createLayout (layoutCreatedCallBack);
	                            }
	        		
	                        @Override
	                        public void reactOnMapChanged()
	                            {
	                            // Each map change is written at once, and the dirty flag is
	                            // cleared as part of the save.
	                            saveCurrentMap ();
	                            }
                        }
                    );
			}
		else
			{
			m_contentUI = null;
			}
		}
	
	/**
	 * Notify parent about action that shall open a page
	 */
	protected void openPageFile (String path, ENUMFileMode fileMode)
	    {
		// The Project bean is looked up from the top owner on each call rather than kept in a
		// field.
		Project p = (Project)getOwningDispatcher().getTopOwner().getDispatchedBean(Project.class);
		p.openEditor(fileMode, path, false);
	    }

	/**
	 * Notify parent about action that shall select a page in the Project Tree
	 */
	protected void showPageFile (String path, ENUMFileMode fileMode)
	    {
		Project p = (Project)getOwningDispatcher().getTopOwner().getDispatchedBean(Project.class);
		p.navigateToFile(fileMode, path);
	    }

	/**
	 * Notify parent about action that shall remove a page
	 */
	protected void removePageFile (String path, ENUMFileMode fileMode)
	    {
		Project p = (Project)getOwningDispatcher().getTopOwner().getDispatchedBean(Project.class);
		p.removeFile(fileMode, path);
	    }

	
	
	/**
	 * Saves current map
	 */
	private void saveCurrentMap ()
	    {
		// The detail bean's own map id is used rather than m_mapId, because the two differ while
		// the unsaved-changes popup is open.
		MapLogic.saveObjectMap(m_projectInfo, m_contentUI.getMapId(), m_contentUI.getMap());
		m_contentUI.setDirty (false);
	    }

	
	/**
	 * Notify parent about action that shall create a new layout
	 */
	protected void createLayout (Project.ILayoutCreatedCallBack layoutCreatedCallBack)
	    {
		Project p = (Project)getOwningDispatcher().getTopOwner().getDispatchedBean(Project.class);
		p.createPageViaPopup(layoutCreatedCallBack);
	    }


	}
