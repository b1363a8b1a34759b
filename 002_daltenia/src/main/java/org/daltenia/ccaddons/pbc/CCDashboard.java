/*
 * Arranges page beans on a dashboard of tiles and lets the user rearrange them by drag and drop;
 * each tile shows either one full-size bean or a grid of small slots. prepare sizes the grid and
 * must run before beans are added, because each TileInfo sizes its slot list from the current
 * sub-tile counts. The add methods and drops change the tile state and bump a change counter, and
 * onBeforeRendering rebuilds the pane nodes only when that counter has moved. Positions of beans
 * that report a dashboard id can be written as XML and stored per user under a persist id.
 */
package org.daltenia.ccaddons.pbc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.pbc.util.DashboardPosition;
import org.daltenia.ccaddons.pbc.util.DashboardPositions;
import org.daltenia.ccaddons.pbc.util.JAXBLogic;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.elements.BaseActionEvent;
import org.daltenia.jsfserver.elements.componentnodes.PANENode;
import org.daltenia.jsfserver.elements.componentnodes.ROWNode;
import org.daltenia.jsfserver.elements.componentnodes.ROWPAGEBEANINCLUDENode;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.impl.DYNAMICCONTENTBinding;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.streamstore.StreamStore;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.jsfserver.util.useraccess.UserAccessMgr;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass (expressionBase="#{d.CCDashboard}")

public class CCDashboard
    extends PageBeanComponent
    implements Serializable {
    public static interface IListener {
        
    };
    
	// Optional interface for placed beans: the id keys a bean's stored position, and the size
	// calls tell the bean whether it now sits in a full pane or a small slot.
	public static interface IDashboardAware {
		public String getIdForDashboard();
		public void sizeToSmall();
		public void sizeToBig();
	}

	// State of one tile. It is an inner class, not a static one, so it reads the outer grid size
	// and pane styles when it is built and when it renders.
	public class TileInfo {
	    
	    IPageBean i_fullBean;
	    
	    /**
	     * Holds one entry per sub-slot in row-major order, null where the slot is empty; the index
	     * is y * X + x, so in a 2x2 grid the slot at row 1, column 0 is index 2.
	     */
	    List<IPageBean> i_smallBeans = new ArrayList<>();
	    
	    int i_index;
	    
	    public TileInfo (int index)
	    {
	        i_index = index;
	        // The list must be pre-filled with nulls so that set(index, bean) works; it keeps this
	        // length until prepare replaces the tiles.
	        for (int i=0; i<m_numberOfSubTilesX * m_numberOfSubTilesY; i++)
	            i_smallBeans.add(null);
	    }
	    
	    /**
	     * Builds the pane for this tile. A full bean wins, so any small beans still in the list
	     * are not shown while i_fullBean is set.
	     */
	    private ROWDYNAMICCONTENTBinding.ComponentNode render ()
	    {
            PANENode p 
            	= new PANENode()
            		.setBorder(m_borderFull)
            		.setPadding("1")
            		.setRounding(m_rounding)
            		.setWidth(m_paneWidth)
            		.setHeight(m_paneHeight)
            		.setRowdistance(m_paneDistance)
            		.setReference("FULL_"+i_index)
            		.setActionListener(pbx("onPaneAction"))
            		.setDropreceive(null);
	    	if (i_fullBean != null)
	    	{
	            // The binding path names tileInfos and fullBean, which resolve through
	            // getTileInfos and getFullBean, so i_index must match this tile's position in the
	            // list.
	            ROWPAGEBEANINCLUDENode pbi = new ROWPAGEBEANINCLUDENode().setPagebeanbinding(pbx("tileInfos["+i_index+"].fullBean"));
	            // A full pane can be dragged but never receives drops, because its dropreceive
	            // stays null.
	            p.setDragsend("FULL:FULL_"+i_index);
	            p.addSubNode(pbi);
	    	}
	    	else if (i_smallBeans.size() > 0)
	    	{
	    	    // counter starts at -1 and is bumped before use, which gives the same row-major
	    	    // index that i_smallBeans uses.
	    	    int counter = -1;
	    	    int numberOfSmallBeans = 0;
	    	    for (int y=0; y<m_numberOfSubTilesY; y++)
	    	    {
	    	        ROWNode r = new ROWNode().setColdistance(m_paneDistance);
	    	        p.addSubNode(r);
		    	    for (int x=0; x<m_numberOfSubTilesX; x++)
		    	    {
		    	        counter++;
		                PANENode sp 
		                	= new PANENode()
		                		.setWidth("100%")
		                		.setHeight("100%")
		                		.setBorder(m_borderSmall)
		                		.setRounding(m_rounding)
		                		.setReference("SMALL_"+i_index+"/"+counter)
		                		.setActionListener(pbx("onPaneAction"))
    	            			.setDropreceive(null);
		                r.addSubNode(sp);
		                if (i_smallBeans.get(counter) != null)
		                {
                            ROWPAGEBEANINCLUDENode pbi = new ROWPAGEBEANINCLUDENode().setPagebeanbinding(pbx("tileInfos["+i_index+"].smallBeans["+counter+"]"));
                            sp.addSubNode(pbi);
                            // Offers the slot reference under two drag types, SMALL and ME_<tile>;
                            // onPaneAction strips whichever prefix arrives to get back SMALL_i/c.
                            sp.setDragsend("SMALL:SMALL_"+i_index+"/"+counter+";ME_"+i_index+":SMALL_"+i_index+"/"+counter);
                            numberOfSmallBeans++;
		                }
		                else
		                {
		                	// Only empty slots accept drops, and they take them from both small
		                	// and full panes.
		                	sp.setDropreceive("SMALL;FULL");
		                }
		    	    }
	    	    }
               	// A tile with no small beans also takes drops on its outer pane, and the dropped
               	// bean becomes this tile's full bean.
               	if (numberOfSmallBeans == 0)
                {
                	p.setDropreceive("SMALL;FULL");
                }
               	// With exactly one small bean, the outer pane accepts only ME_<index>, so only
               	// that bean of the same tile can be dropped on it to grow to full size; with two
               	// or more beans the outer pane takes no drops. Example: tile 3 with a single bean
               	// in slot 2 sends ME_3:SMALL_3/2, which FULL_3 accepts.
               	if (numberOfSmallBeans == 1)
                {
                	p.setDropreceive("ME_"+i_index);
                }
	    	}
            return p;
	    }
	    
	    public List<IPageBean> getSmallBeans() {
            return i_smallBeans;
        }
    
        public IPageBean getFullBean() {
            return i_fullBean;
        }
	}
	
	@Override
	public String getRootExpressionUsedInPage ()
	{
		return "#{d.CCDashboard}";
	}
		
	private IListener m_listener;
	
    DYNAMICCONTENTBinding m_dynContent = new DYNAMICCONTENTBinding();
    
    private int m_numberOfTiles = 10;
    private int m_numberOfSubTilesX = 2;
    private int m_numberOfSubTilesY = 2;
    private List<TileInfo> m_tileInfos = new ArrayList<>();

	private String m_styleVariant;
	
	private String m_bgpaint;
	
	private String m_background;
	
	private int m_rounding;

	private String m_borderFull = null;
	
	private String m_borderSmall = null;
	
	private int m_paneDistance = 10;
	
	private int m_paneWidth = 200;

	private int m_paneHeight = 200;

	// Bumped on every change to the tiles. render compares it with m_lastRenderChangeCounter,
	// whose start value of -1 makes the first render always build the nodes.
	int m_changeCounter = 0;
	int m_lastRenderChangeCounter = -1;
	
	// Stays null until addDashboardItemsUsingPersistedPosition sets it; while it is null, changes
	// made by drag and drop are not stored.
	String m_persistId = null;
    
    public CCDashboard ()
    {
        if (HttpSessionAccess.checkIfInLayoutEditorPreview())
            buildUpDummyScenario();
    }

	public String getStyleVariant() {
		return m_styleVariant;
	}

	public void setStyleVariant(String value) {
		m_styleVariant = value;
	}

	public String getBgpaint() {
		return m_bgpaint;
	}

	public void setBgpaint(String value) {
		m_bgpaint = value;
	}

	public String getBackground() {
		return m_background;
	}

	public void setBackground(String value) {
		m_background = value;
	}

	public int getRounding() {
		return m_rounding;
	}

	public void setRounding(int value) {
		m_rounding = value;
	}
	
   
    public void setBorderFull(String value) {
        m_borderFull = value;
    }
    
    public String getBorderFull() {
        return m_borderFull;
    }
    
    public void setBorderSmall(String value) {
        m_borderSmall = value;
    }
    
    
    public String getBorderSmall() {
        return m_borderSmall;
    }
    
    public int getPaneDistance() {
        return m_paneDistance;
    }
    
    public void setPaneDistance(int paneDistance) {
        m_paneDistance = paneDistance;
    }
    
    
    public DYNAMICCONTENTBinding getDynContent() {
        return m_dynContent;
    }
    
    
    public List<TileInfo> getTileInfos() {
        return m_tileInfos;
    }
    
    
    public int getPaneWidth() {
        return m_paneWidth;
    }
    
    public void setPaneWidth(int paneWidth) {
        m_paneWidth = paneWidth;
    }
    
    public int getPaneHeight() {
        return m_paneHeight;
    }
    
    public void setPaneHeight(int paneHeight) {
        m_paneHeight = paneHeight;
    }
    
    /** 
     * prepares tiles
     */
    public void prepare (int numberOfTiles, int numberOfSubTilesX, int numberOfSubTilesY, IListener listener)
    {
        // Replaces all tiles with empty ones, so any beans added before are dropped. The sub-tile
        // counts are set first because each new TileInfo reads them.
        m_numberOfTiles = numberOfTiles;
        m_numberOfSubTilesX = numberOfSubTilesX;
        m_numberOfSubTilesY = numberOfSubTilesY;
        m_tileInfos.clear();
        m_changeCounter++;
        for (int i=0; i<m_numberOfTiles; i++)
        {
            m_tileInfos.add(new TileInfo(i));
        }
        m_listener = listener;
    }
    
    /** 
     * Add item to tiles
     */
    public void addDashboardItemFull (IPageBean bean, int fullIndex)
    {
        // Throws IndexOutOfBoundsException for a tile index outside the grid; addDashboardItems
        // relies on this to detect stored positions that no longer fit.
        m_tileInfos.get(fullIndex).i_fullBean = bean;
        m_changeCounter++;
    }
    
    public void addDashboardItemSmall (IPageBean bean, int fullIndex, int smallIndex)
    {
        // Throws the same way for a small index at or beyond numberOfSubTilesX *
        // numberOfSubTilesY.
        m_tileInfos.get(fullIndex).i_smallBeans.set(smallIndex, bean);
        m_changeCounter++;
    }
    
    /**
     * is called on pane actions, processes drag and drop
     */
    public void onPaneAction (ActionEvent event)
    {
        // The source reference is the pane's own FULL_ or SMALL_ reference set in render; actions
        // that are not drops are ignored.
        String ref = ((BaseActionEvent)event).getSourceReference();
        int[] targetIndices = findPaneIndices(ref);
        if (event instanceof BaseActionEventDrop)
        {
            BaseActionEventDrop e = (BaseActionEventDrop) event;
            String ds = e.getDragInfo();
            String dsRef = null;
            // Drag info has the form type:reference. For ME_<tile>:SMALL_i/c the type part varies,
            // so the split is made at the first colon. Any unknown type ends the action.
            if (ds.startsWith("FULL:"))
                dsRef = ds.substring("FULL:".length());
            else if (ds.startsWith("SMALL:"))
                dsRef = ds.substring("SMALL:".length());
            else if (ds.startsWith("ME_"))
            {
            	int colonIndex = ds.indexOf(':');
            	dsRef = ds.substring(colonIndex+1);
            }
            if (dsRef == null)
                return;
            int[] sourceIndices = findPaneIndices(dsRef);
            processDragDrop(sourceIndices, targetIndices);
        }
    }

    // Parses FULL_4 into {4, -1} and SMALL_4/3 into {4, 3}; any other reference gives {-1, -1}. A
    // sub index of -1 marks the full pane throughout the drag and drop code.
    private int[] findPaneIndices(String ref)
    {
        int index = -1;
        int subIndex = -1;
        if (ref.startsWith("FULL_"))
        {
            index = ValueManager.decodeInt(ref.substring("FULL_".length()), -1);
        }
        else if (ref.startsWith("SMALL_"))
        {
            int slashIndex = ref.indexOf('/');
            index = ValueManager.decodeInt(ref.substring("SMALL_".length(), slashIndex), -1);
            subIndex = ValueManager.decodeInt(ref.substring(slashIndex+1), -1);
        }
        return new int[]{index, subIndex };
    }

	@Override
    public void onBeforeRendering() {
        super.onBeforeRendering();
        render();
    }
	
	// Records only beans that implement IDashboardAware and report a non-null id. A full bean gets
	// small index -1, which addDashboardItem reads back as full. Small beans still held under a
	// full bean are recorded as well.
	public DashboardPositions getCurrentPositions ()
	{
		DashboardPositions result = new DashboardPositions();
	    int fullCounter=-1;
	    for (TileInfo ti : m_tileInfos)
        {
	        fullCounter++;
	        if (ti.i_fullBean != null && ti.i_fullBean instanceof IDashboardAware && ((IDashboardAware)ti.i_fullBean).getIdForDashboard() != null)
	        {
        		DashboardPosition dp = new DashboardPosition();
        		dp.setId(((IDashboardAware)ti.i_fullBean).getIdForDashboard());
        		dp.setIndexFull(fullCounter);
        		dp.setIndexSmall(-1);
        		result.getPositions().add(dp);
	        }
	        int smallCounter = -1;
            for (IPageBean smallBean : ti.i_smallBeans)
	        {
            	smallCounter++;
	            if (smallBean != null && smallBean instanceof IDashboardAware && ((IDashboardAware)smallBean).getIdForDashboard() != null)
	            {
	        		DashboardPosition dp = new DashboardPosition();
	        		dp.setId(((IDashboardAware)smallBean).getIdForDashboard());
	        		dp.setIndexFull(fullCounter);
	        		dp.setIndexSmall(smallCounter);
	        		result.getPositions().add(dp);
	            }
	        }
        }
		return result;
	}
	
	public String getCurrentPostionsAsXML ()
	{
		DashboardPositions result = getCurrentPositions();
		String xml = JAXBLogic.marshalObject(result);
		return xml;
	}
	
	public void addDashboardItem (IPageBean bean, DashboardPosition pos)
	{
		if (pos.getIndexSmall() < 0)
		{
			addDashboardItemFull(bean, pos.getIndexFull());
		}
		else
		{
			addDashboardItemSmall(bean, pos.getIndexFull(), pos.getIndexSmall());
		}
	}
	
	// The persist id is kept first so that later drops save to the same path. Any failure while
	// reading, such as no stored file, falls back to placing every bean in the next free small
	// slot.
	public void addDashboardItemsUsingPersistedPosition (List<IPageBean> beans, String persistId)
	{
		m_persistId = persistId;
		try
		{
			String xml = StreamStore.getInstance().readUTF8(calculateStreamPath(), true);
			addDashboardItems(beans, xml);
		}
		catch (Throwable t)
		{
			addDashboardItems(beans, (DashboardPositions)null);
		}
	}
	
	public void addDashboardItems (List<IPageBean> beans, String positionsXML)
	{
		DashboardPositions positions = null;
		try
		{
			// Any parse failure leaves positions null, which sends all beans to free small slots.
			positions = (DashboardPositions) JAXBLogic.unmarshalObject(positionsXML, DashboardPositions.class);
		}
		catch (Throwable t)
		{
			// invalid positions XML will be ignored
		}
		addDashboardItems(beans, positions);
	}
	
	public void addDashboardItems (List<IPageBean> beans, DashboardPositions positions) 
	{
		// Beans placed from stored positions are remembered so that the second loop places each of
		// the rest once, in list order. The set relies on the beans' equals and hashCode.
		Set<IPageBean> processedBeans = new HashSet<>();
		if (positions != null)
		{
			for (IPageBean bean : beans)
			{
				if (bean instanceof IDashboardAware)
				{
					IDashboardAware dba = (IDashboardAware) bean;
					if (dba.getIdForDashboard()!= null)
					{
						DashboardPosition pos = positions.findPosition(dba.getIdForDashboard());
						if (pos != null)
						{
							try
							{
								// A stored position outside the current grid throws here, so the
								// bean is not marked and falls through to the next free small
								// slot.
								addDashboardItem(bean, pos);
								processedBeans.add(bean);
							}
							catch (IndexOutOfBoundsException e)
							{
								// position outside the current grid: bean goes to the next free small slot
							}
						}
					}
				}
			}
		}
		for (IPageBean bean : beans)
		{
			if (processedBeans.contains(bean))
				continue;
			addDashBoardItemToNextSmall(bean);
		}
	}
	
	// Scans tiles in order, skips any tile with a full bean, and fills the first empty small slot.
	// If every slot is taken, the method returns without placing the bean.
	public void addDashBoardItemToNextSmall (IPageBean bean)
	{
	    int fullCounter = -1;
	    for (TileInfo ti : m_tileInfos)
        {
	        fullCounter++;
	        if (ti.i_fullBean != null)
	        	continue;
	        for (int i=0; i<ti.i_smallBeans.size(); i++)
	        {
	            if (ti.i_smallBeans.get(i) == null)
	            {
	            	addDashboardItemSmall(bean, fullCounter, i);
	            	return;
	            }
	        }
        }
	            
	}

	
    /**
     * builds up all content
     */
    private void render ()
    {
        // Rebuilds all tile nodes only when the state has changed since the last render. Edits
        // made directly through the list from getTileInfos do not bump the counter, so they show
        // only after another change.
        if (m_lastRenderChangeCounter != m_changeCounter)
        {
        	m_lastRenderChangeCounter = m_changeCounter;
        	
			List<ROWDYNAMICCONTENTBinding.ComponentNode> nodes = new ArrayList<>();
			
			for (TileInfo ti : m_tileInfos)
			{
			    nodes.add(ti.render());
			}
			
			m_dynContent.setContentNodes(nodes);
        }
    }
    
    private void buildUpDummyScenario ()
    {
    }
    
    // Takes the bean out of its source slot first and then writes it into the target, so a drop
    // onto the same slot leaves the bean in place, while a bean already at a different target is
    // overwritten. Example: source {2, -1} and target {5, 1} move tile 2's full bean into slot 1
    // of tile 5 and call sizeToSmall on it.
    private void processDragDrop (int[] sourceIndices, int[] targetIndices)
    {
        IPageBean pb = null;
        if (sourceIndices[1] < 0)
        {
            pb = m_tileInfos.get(sourceIndices[0]).i_fullBean;
            m_tileInfos.get(sourceIndices[0]).i_fullBean = null;
            if (pb instanceof IDashboardAware)
            	((IDashboardAware)pb).sizeToBig();
        }
        else
        {
            pb = m_tileInfos.get(sourceIndices[0]).i_smallBeans.get(sourceIndices[1]);
            m_tileInfos.get(sourceIndices[0]).i_smallBeans.set(sourceIndices[1], null);
            if (pb instanceof IDashboardAware)
            	((IDashboardAware)pb).sizeToSmall();
        }
        if (targetIndices[1] < 0)
        {
            m_tileInfos.get(targetIndices[0]).i_fullBean = pb;
            if (pb instanceof IDashboardAware)
            	((IDashboardAware)pb).sizeToBig();
        }
        else
        {
            m_tileInfos.get(targetIndices[0]).i_smallBeans.set(targetIndices[1], pb);
            if (pb instanceof IDashboardAware)
            	((IDashboardAware)pb).sizeToSmall();
        }
        reactOnDashboardUpdate();
    }
    
    private void reactOnDashboardUpdate ()
    {
    	// Forces a re-render and, when a persist id is set, saves the new positions for the
    	// current user.
    	m_changeCounter++;
    	if (m_persistId != null)
    	{
    		String xml = getCurrentPostionsAsXML();
    		StreamStore.getInstance().writeUTF8(calculateStreamPath(), xml, true);
    	}
    }
    
    private String calculateStreamPath ()
    {
    	// The path combines the current user and the persist id, so each user keeps a separate
    	// layout for each dashboard.
    	return "/ccdashboard/positions/" + UserAccessMgr.getCurrentUser() + "/" + m_persistId;
    }
    
}
