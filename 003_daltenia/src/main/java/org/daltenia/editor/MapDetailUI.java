/*
 * Loads one object map of the project through MapLogic and hands it to a CCObjectMap widget, whose
 * callbacks are wired to an IListener supplied by the owning page. prepare must run before the
 * page is shown: it reads the map, sets defaults for new tiles and registers one anonymous widget
 * listener. That listener builds a MapTileUI for each item, forwards tile actions upward, and
 * turns the paint-area popup into a request for a new layout that is placed where the user
 * clicked. Widget changes set m_dirty, which the owner reads and clears through isDirty and
 * setDirty.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.List;

import org.daltenia.ccaddons.pbc.CCObjectMap;
import org.daltenia.ccaddons.pbc.util.objectmap.DOObjectMap;
import org.daltenia.ccaddons.pbc.util.objectmap.DOObjectMapItem;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.editor.util.MapLogic;
import org.daltenia.jsfserver.elements.componentnodes.MENUITEMNode;
import org.daltenia.jsfserver.elements.events.BaseActionEventPopupMenuItem;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

/**
 * This class prepares the map in the map detail UI: CC object map is prepared with all data.
 */
@CCGenClass (expressionBase="#{t.MapDetailUI}")
public class MapDetailUI
	extends WorkpageDispatchedPageBean
	implements Serializable
	{
	/**
	 * Start width of newly created layouts
	 */
	private final static int TILE_STARTWIDTH = 200;
	/**
	 * Start height of newly created layouts
	 */
	private final static int TILE_STARTHEIGHT = 100;
	
    /**
     * Interface to listen to actions in the map
     */
	public static interface IListener
	    {
		/**
		 * Called with the page path and file mode of a tile; the tile gets them by decoding its
		 * item id.
		 */
		public void reactOnOpenRequested (String url, ENUMFileMode fileMode);
		
		/**
		 * The owner is asked to delete the layout file itself; the tiles are removed from the map
		 * afterwards.
		 */
		public void reactOnRemove (String url, ENUMFileMode fileMode);
		
		public void reactOnSelectInProjectTree (String url, ENUMFileMode fileMode);
		
		/**
		 * The owner creates the layout and calls the callback with its path, so a tile can then be
		 * placed for it.
		 */
		public void reactOnNewLayoutRequested (Project.ILayoutCreatedCallBack listener);
		
		/**
		 * Fired for widget changes and for changes reported by a tile.
		 */
		public void reactOnMapChanged ();
	    }
	//
	// Instance variables
	private IListener m_listener;
	
	/**
	 * Referenced widget with map presentation
	 */
	CCObjectMap m_contentUI = new CCObjectMap ();
	/**
	 * Main information for this edit session
	 */
	ProjectInfo m_projectInfo;
	/**
	 * Id of the map to be edited
	 */
	String m_mapId;
	/**
	 * Map data that is being prepared
	 */
	DOObjectMap m_map;
	/**
	 * Flag to get whether changes have been done
	 */
	boolean m_dirty = false;
	//
	// Constructors
	public MapDetailUI(IWorkpageDispatcher workpageDispatcher)
        {
        super(workpageDispatcher);
        }
	
	//
	// Standard methods
	public String getPageName ()
	    {
	    return "/editor/mapdetail.jsp";
	    }
	
	public String getRootExpressionUsedInPage()
	    {
	    return "#{t.MapDetailUI}";
	    }
	
	/**
	 * Prepare the edit session
	 */
	public void prepare (
				ProjectInfo pi, 
				String mapId,
				IListener listener)
	    {
		// Cleared because a freshly read map has no unsaved edits, and the owner uses this flag to
		// decide whether to ask before switching maps.
		m_dirty = false;
		
		m_projectInfo = pi;
		m_mapId = mapId;
		m_listener = listener;
		// The same DOObjectMap object is given to the widget and returned by getMap, so edits in
		// the widget are what the owner saves.
		m_map = MapLogic.readObjectMap(m_projectInfo, m_mapId);
		
		// Every new tile, whether dropped or created from the popup, starts at 200 x 100 pixels.
		m_contentUI.setDropReceive ("cclayoutfile");
		m_contentUI.setNewItemWidth (TILE_STARTWIDTH);
		m_contentUI.setNewItemHeight (TILE_STARTHEIGHT);
		m_contentUI.setNewItemBackground ("#F0F0F0");
		
		m_contentUI.prepare (m_map, new CCObjectMap.DefaultListener ()
                {
	            @Override
	            public void reactOnObjectMapChanged(DOObjectMap objectMap)
	                {
	            	// The flag is set before the owner is notified because the owner may save at
	            	// once and clear it; in the reverse order the flag would stay true after a
	            	// save.
	            	m_dirty = true;
	                m_listener.reactOnMapChanged();
	                }

	            @Override
	            public IPageBean createItemBean(final DOObjectMap map, final DOObjectMapItem item, final CCObjectMap.IItemUI itemUI)
	                {
	            	// One tile bean is built per map item, and its listener captures that item so
	            	// that removals target the right entry.
	            	MapTileUI mui = new MapTileUI ();
	            	mui.prepare(item, itemUI, new MapTileUI.IListener ()
                            {
	            		
	                        @Override
	                        public void reactOnOpenRequested(String path, ENUMFileMode fileMode)
	                            {
	                        	m_listener.reactOnOpenRequested(path, fileMode);
	                            }
	            		
	                        @Override
	                        public void reactOnRemoveFromMap(MapTileUI tile)
	                            {
	                            // Only this tile leaves the map; the layout file stays in the
	                            // project.
	                            m_contentUI.deleteItem(item);
	                            }
	            		
	                        @Override
	                        public void reactOnRemove (MapTileUI tile)
	                            {
	                            // The item id encodes the page path and file mode, which the owner
	                            // needs to delete the file.
	                            MapLogic.EncodedId eid = MapLogic.decodeMapItemId(item.getId());
	                            m_listener.reactOnRemove(eid.getPage(), eid.getFileMode());
	                            // Every tile with this id is removed, because the same layout can
	                            // sit on the map more than once and its file no longer exists.
	                            m_contentUI.deleteAllItemsWithId(item.getId());
	                            }
	            		
	                        @Override
	                        public void reactOnSelectInProjectTree(String path, ENUMFileMode fileMode)
	                            {
	                        	m_listener.reactOnSelectInProjectTree (path, fileMode);
	                            }
	            		
	                        @Override
	                        public void reactOnChanged ()
	                            {
	                        	m_listener.reactOnMapChanged();
	                            }
	            		
                            });
	            	return mui;
	                }
	            

	            @Override
	            public void addItemsToPaintAreaPopupMenu(List<ROWDYNAMICCONTENTBinding.ComponentNode> subNodes)
	                {
	            	// The command string is what the widget reports back when the entry is chosen.
	            	MENUITEMNode min = new MENUITEMNode ()
	            		.setText("New layout...")
	            		.setCommand("NEWLAYOUT");
	            	subNodes.add(min);
	                }

	            @Override
                public void reactOnPaintAreaPopupMenuInvoked(final BaseActionEventPopupMenuItem event)
                    {
	            	// The handler checks no command, so any paint-area popup action starts a new
	            	// layout. The event is final so that the callback, which runs only once the
	            	// owner has created the layout, can still read the click position.
	            	m_listener.reactOnNewLayoutRequested(new Project.ILayoutCreatedCallBack ()
                            {
	            		
	                        @Override
	                        public void reactOnNewLayoutCreated(String path)
	                            {
	                            // The new layout's path is used unchanged as the item id, and the
	                            // tile's top-left corner is placed at the clicked pixel.
	                            DOObjectMapItem omi = new DOObjectMapItem ();
	                            omi.setId(path);
	                            omi.setX (event.getPixelX());
	                            omi.setY (event.getPixelY());
	                            omi.setWidth(TILE_STARTWIDTH);
	                            omi.setHeight(TILE_STARTHEIGHT);
	                            m_contentUI.addItem(omi);
	                            }
                            });
                    }

                }
                );
		
	    }

	public CCObjectMap getContentUI ()
	    {
		return m_contentUI;
	    }



	public boolean isDirty ()
	    {
		return m_dirty;
	    }



	public void setDirty (boolean dirty)
	    {
		// Used by the owner to clear the flag after saving, or when the user chooses to discard
		// changes.
		m_dirty = dirty;
	    }



	public ProjectInfo getProjectInfo ()
	    {
		return m_projectInfo;
	    }



	public String getMapId ()
	    {
		return m_mapId;
	    }



	public DOObjectMap getMap ()
	    {
		return m_map;
	    }

	
    
	}
