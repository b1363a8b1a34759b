/*
 * Page bean for one tile on the map. prepare decodes the item's id into a page path and file mode
 * and derives a title and a directory text from the path. Background and z-order actions go to the
 * widget's item UI. Open, remove and select actions go to the listener, and both remove actions
 * ask for confirmation first.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.ccaddons.pbc.CCObjectMap;
import org.daltenia.ccaddons.pbc.util.objectmap.DOObjectMapItem;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.util.MapLogic;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.util.ENUMFileMode;

/**
 * Contains UI for one layout in map
 */

@CCGenClass (expressionBase="#{t.MapTileUI}")
public class MapTileUI
    extends PageBean
    implements Serializable
	{
    /**
     * Listener for actions requested by user inside of the tile
     */
    public static interface IListener
        {
        public void reactOnOpenRequested (String url, ENUMFileMode fileMode);
        
        public void reactOnRemoveFromMap (MapTileUI mui);
        
        public void reactOnRemove (MapTileUI mui);
        
        public void reactOnSelectInProjectTree (String url, ENUMFileMode fileMode);
        
        public void reactOnChanged ();
        }
	//
	// Instance variables
    private IListener m_listener;
	// The map item this tile shows; its id is decoded in prepare and its background is read by
	// getBackground.
	DOObjectMapItem m_itemData;
	// Widget-side handle that performs the colour and z-order changes for this item.
	CCObjectMap.IItemUI m_itemUI;
	/**
	 * Path of the referenced layout
	 */
	String m_itemPath;
	/**
	 * File mode
	 */
	ENUMFileMode m_fileMode = ENUMFileMode.WEBCONTENT;
	/**
	 * Directory part of the path + ending "/"
	 */
	String m_detail;
	/**
	 * Name of layout without its file ending
	 */
	String m_title; 
	//
	// Constructors
	public MapTileUI ()
	    {
	    }
	
	//
	// Standard methods
	public String getPageName ()
	    {
	    return "/editor/maptile.jsp";
	    }
	
	public String getRootExpressionUsedInPage()
	    {
	    return "#{t.MapTileUI}";
	    }
	
	public void prepare (
			DOObjectMapItem mapItem,
			CCObjectMap.IItemUI mapItemUI,
			IListener listener)
	    {
		m_listener = listener;
		m_itemData = mapItem;
		MapLogic.EncodedId eid = MapLogic.decodeMapItemId(mapItem.getId());
		m_itemPath = eid.getPage();
		m_fileMode = eid.getFileMode();
		m_itemUI = mapItemUI;
		
		// For example, "/pages/start.xml" gives index 6, title "start.xml" and detail "/pages/".
		// With no slash the index is -1, so the title is the whole path and the detail is "".
		int index = m_itemPath.lastIndexOf("/");
		m_title = m_itemPath.substring (index+1);
		m_detail = m_itemPath.substring(0, index+1);
		int index2 = m_title.lastIndexOf('.');
		// The test is > 0 rather than >= 0, so a name that starts with its only dot, such as
		// ".cfg", keeps its full text.
		if (index2 > 0)
			{
			m_title = m_title.substring(0, index2);
			}
	    }

	
	//
	// Public methods
	public String getDetail ()
	    {
		return m_detail;
	    }
	
	public String getTitle ()
	    {
		return m_title;
	    }
	
	public String getBackground ()
	    {
		return m_itemData.getBackground();
	    }
	
	// The value is read from the item data but written through the item UI, so the change goes
	// through the widget.
	public void setBackground (String value)
	    {
		m_itemUI.setItemBackgroundColor(value);
	    }
	
	public void onPushToBackAction (ActionEvent event)
	    {
		m_itemUI.pushItemToBack();
	    }
	
	public void onPushToFrontAction (ActionEvent event)
	    {
		m_itemUI.pushItemToFront ();
	    }
	
	public void onOpenAction (ActionEvent event)
		{
		// Only this action checks for a missing listener; the others require prepare to have been
		// called.
		if (m_listener != null)
			m_listener.reactOnOpenRequested (m_itemPath, m_fileMode);
		}
	
	public void onRemoveAction (ActionEvent event)
	    {
		// Confirms deleting the layout file from the project as well as from the map; the owner
		// carries out both.
		YESNOPopup.createInstance("Removing layout", "Do you really want to remove the layout " 
				+ m_itemPath + "? The layout BOTH will be removed from this map AND will be removed from the project.", 
				new YESNOPopup.IYesNoListener ()
            {
	
	            @Override
	            public void reactOnYes()
	                {
	            	m_listener.reactOnRemove(MapTileUI.this);
	                }
	
	            @Override
	            public void reactOnNo()
	                {
	                }
            });
	    }
	
	public void onRemoveFromMapAction (ActionEvent event)
	    {
		// Confirms removing only this tile; the layout file stays.
		YESNOPopup.createInstance("Removing layout from map", "Do you really want to remove the layout " 
				+ m_itemPath + " from this map? (The layout itself is NOT removed!)", 
				new YESNOPopup.IYesNoListener ()
            {
	
	            @Override
	            public void reactOnYes()
	                {
	            	m_listener.reactOnRemoveFromMap(MapTileUI.this);
	                }
	
	            @Override
	            public void reactOnNo()
	                {
	                }
            });
	    }
	
	public void onSelectInProjectTreeAction (ActionEvent event)
	    {
		m_listener.reactOnSelectInProjectTree(m_itemPath, m_fileMode);
	    }
	}
