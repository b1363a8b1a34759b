/*
 * Keeps a launch pad as an ordered list of sections, each holding an ordered list of tiles, and
 * rebuilds that list from a LaunchPadInfo that is read from a per-user stream or from a
 * persistence listener. In edit mode, sections and tiles publish drag-send and drop-receive
 * strings that all carry this instance's uid. The drop handlers parse these strings to move tiles,
 * move sections, create tiles of a registered type or delete items. The listener builds the page
 * bean for each tile and is told about mode switches. prepare has to run first, because render,
 * the drop handlers and the drop-receive getters depend on the listener and the tile types it
 * stores.
 */
package org.daltenia.ccaddons.pbc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.pbc.util.JAXBLogic;
import org.daltenia.ccaddons.pbc.util.launchpad.LaunchPadInfo;
import org.daltenia.ccaddons.pbc.util.launchpad.LaunchPadSectionInfo;
import org.daltenia.ccaddons.pbc.util.launchpad.LaunchPadTileInfo;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.streamstore.StreamStore;
import org.daltenia.jsfserver.util.useraccess.UserAccessMgr;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.UniqueIdCreator;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Base of launch pad ...
 */
@CCGenClass(expressionBase = "#{d.CCLaunchPad}")
public class CCLaunchPad extends PageBeanComponent implements Serializable {

	//
	// API
	//
	public static interface IListener {
		
		/**
		 * The returned bean is shown as the tile's content; when it is null, render and the drop
		 * handlers leave that tile out.
		 */
		public IPageBean createTile(String type, String tileInfo);
		
		public void reactOnSwitchToEditMode();
		
		public void reactOnSwitchToDisplayMode();
		
	}
	
	/**
	 * When the listener implements this interface, reading and saving go through it instead of the
	 * StreamStore.
	 */
	public static interface IListenerWithPersistence extends IListener {
		
		public void reactOnToBeSaved(CCLaunchPad launchPad, LaunchPadInfo launchPadInfo);
		
		public LaunchPadInfo reactOnToBeRead(CCLaunchPad launchPad);

	}
	
	//
	// internal structures
	//
	List<SectionsItem>	m_sections = new ArrayList(); 
	
	/**
	 * Every drag string starts with this id, so drags that come from another launch pad instance
	 * do not match any prefix checked here.
	 */
	private String m_uid = UniqueIdCreator.createId(); 
		
	private IListener	m_listener;
	private boolean		m_boolEditMode = false;
	String	m_background = "00000000";
	String	m_editBackground = "00000040";
	String	m_sectionTitleForeground = "#FFFFFFC0";
	String	m_sectionTitleBackground = "#00000030";
	String	m_padding = "20";
	
	int m_tileHeight = 110;
	int m_tileWidth = 110;
	
	boolean m_editOverlayAreaVisible = true;

	int	m_tileRounding;
	
	String m_tileRemoveIcon = "/org.daltenia.ccaddons.pbc.resources.cclaunchpad_delete.png.ccclresource";
	String m_sectionRemoveIcon = "/org.daltenia.ccaddons.pbc.resources.cclaunchpad_delete.png.ccclresource";
	String m_sectionFont = "size:15;weight:bold";
	
	/**
	 * While this is null, readPersistedInfo returns null and saveInfo writes nothing.
	 */
	String	m_persistId;	
	
	/**
	 * Each entry is accepted as a drop token, and "type:" followed by the tile config is the drag
	 * info that creates a new tile of that type; it must be set through prepare before edit mode
	 * is used.
	 */
	String[] m_tileTypes;
		
	public String getRootExpressionUsedInPage() {
		return "#{d.CCLaunchPad}";
	}
	
	/**
	 * Runs updateLaunchPad at once, so any sections already present are replaced by the persisted
	 * state.
	 */
	public void prepare (String persistId, String[] tileTypes, IListener listener) {
		m_persistId = persistId;
		m_listener	= listener;
		m_tileTypes = tileTypes;
		updateLaunchPad();
	}
	
	public boolean getEditOverlayAreaVisible() {
		return m_editOverlayAreaVisible;
	}

	public void setEditOverlayAreaVisible(boolean value) {
		m_editOverlayAreaVisible = value;
	}
	
	public List<SectionsItem> getSections () {
		return m_sections;
	}

	public boolean getBoolEditMode() {
		return m_boolEditMode;
	}

	public boolean getBoolNOTEditMode() {
		return ! getBoolEditMode();
	}

	public String getEditBackground() {
		return m_editBackground;
	}

	public void setEditBackground(String editBackground) {
		this.m_editBackground = editBackground;
	}

	public String getPersistId() {
		return m_persistId;
	}
	
	/**
	 * Edit mode switches to a separate background so the user can see that the pad is editable.
	 */
	public String getBackground() {
		if (!m_boolEditMode)
			return m_background;
		return m_editBackground;
	}
	
	public void setBackground(String value) {
		m_background = value;
	}
	
	public String getTileRemoveIcon() {
		return m_tileRemoveIcon;
	}
	
	public void setTileRemoveIcon(String value) {
		m_tileRemoveIcon = value;
	}
	
	public String getSectionTitleForeground() {
		return m_sectionTitleForeground;
	}
	
	public void setSectionTitleForeground(String value) {
		m_sectionTitleForeground = value;
	}
	
	public String getPadding() {
		return m_padding;
	}

	public void setPadding(String padding) {
		this.m_padding = padding;
	}

	public int getTileRounding() {
		return m_tileRounding;
	}

	public void setTileRounding(int value) {
		m_tileRounding = value;
	}

	public String getSectionFont() {
		return m_sectionFont;
	}

	public void setSectionFont(String value) {
		m_sectionFont = value;
	}
	
	/**
	 * Outside edit mode this returns null, so sections get no background of their own.
	 */
	public String getSectionBackground() {
		if (m_boolEditMode)
			return "#00000010";
		return null;
	}

	public int getTileHeight() {
		return m_tileHeight;
	}

	public void setTileHeight(int value) {
		m_tileHeight = value;
	}

	public int getTileWidth() {
		return m_tileWidth;
	}

	public void setTileWidth(int value) {
		m_tileWidth = value;
	}

	public String getSectionTitleBackground() {
		return m_sectionTitleBackground;
	}

	public void setSectionTitleBackground(String sectionTitleBackground) {
		this.m_sectionTitleBackground = sectionTitleBackground;
	}

	public String getSectionRemoveIcon() {
		return m_sectionRemoveIcon;
	}
	
	public void setSectionRemoveIcon(String value) {
		m_sectionRemoveIcon = value;
	}
	
	// --------------------------------------------------------------------------------------------

	public void onDeleteAction(ActionEvent event) {
		// Drag info has the form prefix + uid + ":" + item uid, and the +1 skips the colon; for
		// example, with m_uid "abc", "CCLAUNCHPADSECTIONabc:s1" gives "s1". A section uid that is
		// not found gives null, and removing null leaves the list unchanged.
		if (event instanceof BaseActionEventDrop) {
			BaseActionEventDrop e = (BaseActionEventDrop) event;
			if (e.getDragInfo().startsWith("CCLAUNCHPADSECTION" + m_uid)) {
				String sectionUid = e.getDragInfo().substring(("CCLAUNCHPADSECTION" + m_uid ).length()+1);
				SectionsItem si = findSectionsItemBySectionId (sectionUid);
				m_sections.remove(si);
			}
			if (e.getDragInfo().startsWith("CCLAUNCHPADTILE" + m_uid)) {
				String tileUid = e.getDragInfo().substring(("CCLAUNCHPADTILE" + m_uid ).length()+1);
				SectionsItem si = findSectionsItem (tileUid);
				TilesItem ti = findTilesItem(tileUid);
				si.getTiles().remove(ti);
			}
		}
	}
	
	// --------------------------------------------------------------------------------------------
	
	public String getDeleteDropReceive() {
		// The two accepted drag prefixes are joined by a semicolon, so both sections and tiles of
		// this instance can be dropped on the delete area.
		return "CCLAUNCHPADSECTION" + m_uid + ";CCLAUNCHPADTILE" + m_uid;
	}
	
	// --------------------------------------------------------------------------------------------
	
	public void onNewSectionAction (ActionEvent event) {
		createNewSection ("New section");
	}
	
	public void onEditModeAction (ActionEvent event) {
		m_boolEditMode = true;
		if (m_listener != null)
			m_listener.reactOnSwitchToEditMode();
	}
	
	/**
	 * The layout is saved before edit mode ends; saveInfo catches its own errors, so the switch to
	 * display mode happens even when saving fails.
	 */
	public void onSaveAction (ActionEvent event) {
		saveInfo ();
		m_boolEditMode = false;
		if (m_listener != null)
			m_listener.reactOnSwitchToDisplayMode();
	}
	
	/**
	 * Edits are dropped by reading the persisted state again and rebuilding every section and tile
	 * from it.
	 */
	public void onCancelAction (ActionEvent event) {
		m_boolEditMode = false;
		LaunchPadInfo info = readPersistedInfo();
		render (info);
		if (m_listener != null)
			m_listener.reactOnSwitchToDisplayMode();
	}
	
	// --------------------------------------------------------------------------------------------
	
	public void createNewSection (String title) {
		m_sections.add(new SectionsItem(title));
	}
	
	/**
	 * Any failure, for example an unknown tile uid, is logged and ignored.
	 */
	public void removeTile (String tileUid) {
		try {
			SectionsItem si = findSectionsItem (tileUid);
			TilesItem ti = findTilesItem (tileUid);
			si.getTiles().remove (ti);
		}
		catch (Throwable t) {
			CLog.L.log(CLog.LL_ERR, "Error when removing tile", t);
		}
	}
	
	/**
	 * Returns null when no tile has this uid, because the failed lookup is caught.
	 */
	public IPageBean getTilePageBean (String tileUid) {
		try {
			TilesItem ti = findTilesItem (tileUid);
			return ti.i_tile;
		}
		catch (Throwable t) {
			CLog.L.log(CLog.LL_ERR, "Error when removing tile", t);
			return null;
		}
	}
	
	public void save () {
		saveInfo ();
	}
	
	// --------------------------------------------------------------------------------------------
	
	public void updateLaunchPad () {
		LaunchPadInfo info = readPersistedInfo ();
		render (info);
	}
	
	public void updateLaunchpad (LaunchPadInfo info) {
		render (info);
	}
	
	public void updateLaunchpad (String xml) {
		LaunchPadInfo info = (LaunchPadInfo) JAXBLogic.unmarshalObject(xml, LaunchPadInfo.class);
		render (info);
	}
	
	/**
	 * Only section titles, tile types and config strings are copied; uids and tile beans are not,
	 * so a later render creates new uids and new tile beans.
	 */
	public LaunchPadInfo getCurrentLaunchPadInfo () {
		LaunchPadInfo lpi = new LaunchPadInfo ();
		for (SectionsItem si : m_sections) {
			LaunchPadSectionInfo lpsi = new LaunchPadSectionInfo ();
			lpi.getSections().add(lpsi);
			lpsi.setText(si.getTitle());
			for (TilesItem ti : si.getTiles()) {
				LaunchPadTileInfo lpti = new LaunchPadTileInfo ();
				lpsi.getTiles().add(lpti);
				lpti.setType(ti.i_type);
				lpti.setConfigString(ti.i_configString);
			}
		}
		return lpi;
	}
	
	public String getCurrentLaunchPadInfoAsXML () {
		LaunchPadInfo lpi = getCurrentLaunchPadInfo();
		String xml = JAXBLogic.marshalObject(lpi);
		return xml;
	}
	
	/**
	 * Compares against section uids, not tile uids; returns null when nothing matches.
	 */
	private SectionsItem findSectionsItemBySectionId (String tileUid) {
		for (SectionsItem si : m_sections) {
			if (si.i_uid.equals(tileUid))
				return si;
		}
		return null;
	}
	
	/**
	 * Returns the section whose tile list holds the tile with this uid, or null.
	 */
	private SectionsItem findSectionsItem (String tileUid) {
		for (SectionsItem si : m_sections) {
			for (TilesItem ti : si.getTiles()) {
				if (tileUid.equals(ti.i_uid))
					return si;
			}
		}
		return null;
	}
	
	private TilesItem findTilesItem (String tileUid) {
		for (SectionsItem si : m_sections) {
			for (TilesItem ti : si.getTiles()) {
				if (tileUid.equals(ti.i_uid))
					return ti;
			}
		}
		return null;
	}
	
	private void removeSection (SectionsItem sectionsItem) {
		m_sections.remove(sectionsItem);
	}

	/**
	 * A tile that is already in the target section keeps its place. A new tile, which has no
	 * source section, is simply appended.
	 */
	private void addTileToSection(TilesItem fromTi, SectionsItem toSi) {
		SectionsItem fromSi = findSectionsItem (fromTi.i_uid);
		if (fromSi == toSi)
			// nothing to do ...
			return;
		// remove from section
		if (fromSi != null)
			fromSi.i_tiles.remove(fromTi);
		// add at last position
		toSi.i_tiles.add(fromTi);
	}
	
	/**
	 * The tile is removed before the target index is looked up, so the index stays correct. For
	 * example, moving A behind C in [A,B,C] gives [B,C], C at index 1, +1 = 2, and the result is
	 * [B,C,A].
	 */
	private void moveTile(TilesItem fromTi, TilesItem toTi, boolean inFront) {
		if (fromTi == toTi)
			// no move --> nothing to do
			return;
		// remove from tiles
		SectionsItem fromSi = findSectionsItem (fromTi.i_uid);
		if (fromSi != null)
			fromSi.i_tiles.remove(fromTi);
		// re-add at position
		SectionsItem toSi = findSectionsItem (toTi.i_uid);
		int index = toSi.i_tiles.indexOf(toTi);
		if (!inFront)
			index++;
		toSi.i_tiles.add(index, fromTi);		
	}

	/**
	 * A null info leaves the launch pad empty. Tiles whose bean cannot be created are dropped, so
	 * they are also left out of the next save.
	 */
	private void render (LaunchPadInfo info) {
		m_sections.clear();
		if (info == null)
			return;
		for (LaunchPadSectionInfo lpsInfo : info.getSections()) {
			SectionsItem si = new SectionsItem(lpsInfo.getText());
			m_sections.add(si);
			for (LaunchPadTileInfo lptInfo : lpsInfo.getTiles()) {
				IPageBean tile = createTile (lptInfo.getType(), lptInfo.getConfigString());
				if (tile != null)
					si.addTile(tile, lptInfo.getType(), lptInfo.getConfigString());
			}
		}
	}
	
	/**
	 * Without a listener no tile can be created, so rendering keeps only empty sections.
	 */
	private IPageBean createTile (String type, String tileConfig) {
		if (m_listener != null) {
			IPageBean result = m_listener.createTile(type, tileConfig);
			return result;
		}
		return null;
	}
	
	/**
	 * moves the section at the position of toSection. It cuts the section from the section list, in order to
	 * not distort the list index when moving ...
	 */
	private void moveSection (SectionsItem fromSection, SectionsItem toSection, boolean inFront) {
		if (fromSection == toSection)
			// no move --> nothing to do
			return;
		m_sections.remove(fromSection);
		// For example, moving S1 behind S2 in [S1,S2,S3] gives [S2,S3], index 0 + 1 = 1, and the
		// result is [S2,S1,S3].
		int index = m_sections.indexOf(toSection);
		if (!inFront)
			index++;
		m_sections.add (index, fromSection);
	}
	
	/**
	 * Any failure returns null, which render turns into an empty launch pad.
	 */
	private LaunchPadInfo readPersistedInfo () {
		try {
			if (m_persistId == null)
				return null;
			// Without a persistence listener the XML is read from the StreamStore path of the
			// current user.
			if (m_listener == null || ! (m_listener instanceof IListenerWithPersistence)) {
				String xml = StreamStore.getInstance().readUTF8(calculateStreamPath(), false);
				if (xml != null)
					return (LaunchPadInfo) JAXBLogic.unmarshalObject(xml, LaunchPadInfo.class);
				return null;
			}
			return ((IListenerWithPersistence) m_listener).reactOnToBeRead(this);
		}
		catch (Throwable t) {
			return null;
		}
	}
	
	/**
	 * Any failure is logged at info level and not passed on to the caller.
	 */
	private void saveInfo () {
		try {
			if (m_persistId == null)
				return;
			LaunchPadInfo lpi = getCurrentLaunchPadInfo();
			if (m_listener != null && m_listener instanceof IListenerWithPersistence) {
				((IListenerWithPersistence) m_listener).reactOnToBeSaved(this, lpi);
			}
			else {
				String xml = JAXBLogic.marshalObject(lpi);
				StreamStore.getInstance().writeUTF8(calculateStreamPath(), xml, true);
			}
		}
		catch (Throwable t) {
			CLog.L.log(CLog.LL_INF, "", t);
		}
	}
	
	/**
	 * The current user is part of the path, so each user keeps their own layout for each persist
	 * id.
	 */
	private String calculateStreamPath () {
		return "/cclaunchpad/info/" + UserAccessMgr.getCurrentUser() + "/" + m_persistId;
	}

	// --------------------------------------------------------------------------------------------
	
	public class SectionsItem implements Serializable {
		
		String	i_title;
		List<TilesItem> i_tiles = new ArrayList ();
		String i_uid = UniqueIdCreator.createId();
		
		public SectionsItem (String title) {
			i_title = title;
		}
		
		public String getTitle() {
			return i_title;
		}

		public void setTitle(String value) {
			i_title = value;
		}

		public List<TilesItem> getTiles () {
			return i_tiles;
		}
		
		/**
		 * In edit mode this section accepts tiles from this launch pad and new tiles of any
		 * registered type, encoded as CSV.
		 */
		public String getDropreceive () {
			if (m_boolEditMode) {
				List<String> l = new ArrayList ();
				l.add ("CCLAUNCHPADTILE" + m_uid);
				for (String type : m_tileTypes)
					l.add(type);
				return ValueManager.encodeCSV (l);
			}
			return null;
		}
		
		/**
		 * The ":verticalsplit" suffix goes with section-to-section drops, which
		 * onOuterSectionAction resolves into a place before or after this section.
		 */
		public String getOuterDropreceive() {
			if (m_boolEditMode)
				return "CCLAUNCHPADSECTION" + m_uid + ":verticalsplit";
			return null;
		}
		
		public String getOuterDragsend() {
			if (m_boolEditMode)
				return "CCLAUNCHPADSECTION" + m_uid + ":" + i_uid;
			return null;
		}

		/**
		 * A dropped existing tile is appended to this section. For drag info "type:config", a new
		 * tile is built for the first matching type, and the loop then stops.
		 */
		public void onSectionAction (ActionEvent event) {
			if (event instanceof BaseActionEventDrop) {
				BaseActionEventDrop e = (BaseActionEventDrop) event;
				if (e.getDragInfo().startsWith("CCLAUNCHPADTILE" + m_uid)) {
					String fromUid = e.getDragInfo().substring(("CCLAUNCHPADTILE" + m_uid ).length()+1);
					TilesItem fromTi = findTilesItem(fromUid);
					addTileToSection(fromTi, this);
				}
				for (String type : m_tileTypes) {
					if (e.getDragInfo().startsWith(type + ":")) {
						String tileInfo = e.getDragInfo().substring(type.length()+1);
						IPageBean tile = createTile (type, tileInfo);
						if (tile != null) {
							TilesItem ti = new TilesItem (tile, type, tileInfo);
							addTileToSection(ti, this);
						}
						break;
					}
				}
			}
		}
		
		public void onDeleteAction (ActionEvent event) {
			removeSection(this);
		}
		
		public void addTile (IPageBean tile, String type, String configString) {
			TilesItem ti = new TilesItem (tile, type, configString);
			i_tiles.add(ti);
		}
		
		/**
		 * A drop on the left half (below 50 percent) puts the dragged section in front of this
		 * one; otherwise it goes behind.
		 */
		public void onOuterSectionAction (ActionEvent event) {
			if (event instanceof BaseActionEventDrop) {
				BaseActionEventDrop e = (BaseActionEventDrop) event;
				if (e.getDragInfo().startsWith("CCLAUNCHPADSECTION" + m_uid + ":")) {
					String uid = e.getDragInfo().substring(("CCLAUNCHPADSECTION" + m_uid).length()+1);
					boolean inFront = e.getPercentageHorizontal() < 50;
					SectionsItem fromSection = findSectionsItemBySectionId(uid);
					moveSection(fromSection, this, inFront);
				}
			}
		}
	
	}
	
	// --------------------------------------------------------------------------------------------
	
	public class TilesItem extends FIXGRIDItem implements Serializable {
		
		IPageBean	i_tile;
		String		i_uid = UniqueIdCreator.createId();
		String		i_type;
		String		i_configString;
		
		public TilesItem (IPageBean tile, String type, String configString) {
			i_tile = tile;
			i_type = type;
			i_configString = configString;
		}
		
		public IPageBean getTile () {
			return i_tile;
		}
		
		/**
		 * Every accepted token carries ":horizontalsplit", so a drop on a tile places the dragged
		 * tile before or after it.
		 */
		public String getDropreceive () {
			if (m_boolEditMode) {
				List<String> l = new ArrayList ();
				l.add ("CCLAUNCHPADTILE" + m_uid + ":horizontalsplit");
				for (String type : m_tileTypes)
					l.add(type + ":horizontalsplit");
				return ValueManager.encodeCSV (l);
			}
			return null;
		}
		
		public String getDragsend () {
			if (m_boolEditMode)
				return "CCLAUNCHPADTILE" + m_uid + ":" + i_uid;
			return null;
		}
		
		/**
		 * The drop position sets inFront: left half means before this tile. A new tile has no
		 * source section, so moveTile only inserts it next to this tile.
		 */
		public void onTileAction (ActionEvent event) {
			if (event instanceof BaseActionEventDrop) {
				BaseActionEventDrop e = (BaseActionEventDrop) event;
				boolean inFront = e.getPercentageHorizontal() < 50;
				if (e.getDragInfo().startsWith("CCLAUNCHPADTILE" + m_uid)) {
					String fromUid = e.getDragInfo().substring(("CCLAUNCHPADTILE" + m_uid ).length()+1);
					TilesItem fromTi = findTilesItem(fromUid);
					moveTile (fromTi, this, inFront);
				}
				for (String type : m_tileTypes) {
					if (e.getDragInfo().startsWith(type + ":")) {
						String tileInfo = e.getDragInfo().substring(type.length()+1);
						IPageBean tile = createTile (type, tileInfo);
						if (tile != null) {
							TilesItem ti = new TilesItem (tile, type, tileInfo);
							moveTile(ti, this, inFront);
						}
						break;
					}
				}
			}
		}

		/**
		 * Looks up the owning section by this tile's uid and removes this tile from it.
		 */
		public void onTileRemoveAction (ActionEvent event) {
			SectionsItem si = findSectionsItem (i_uid);
			si.getTiles().remove(this);
		}

	}

}
