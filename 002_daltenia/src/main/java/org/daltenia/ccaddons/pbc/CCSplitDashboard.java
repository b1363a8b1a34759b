package org.daltenia.ccaddons.pbc;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.pbc.util.splitlaunchpad.CCSplitDashboardLogic;
import org.daltenia.ccaddons.pbc.util.splitlaunchpad.ENUMSplitInfoType;
import org.daltenia.ccaddons.pbc.util.splitlaunchpad.SplitInfo;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.elements.componentnodes.PANENode;
import org.daltenia.jsfserver.elements.componentnodes.ROWNode;
import org.daltenia.jsfserver.elements.componentnodes.ROWPAGEBEANINCLUDENode;
import org.daltenia.jsfserver.elements.componentnodes.SPLITPANENode;
import org.daltenia.jsfserver.elements.componentnodes.SPLITPANESPLITNode;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding;
import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.valuemgmt.IActionListenerDelegation;
import org.daltenia.jsfserver.util.valuemgmt.impl.BooleanDelegation;
import org.daltenia.jsfserver.util.valuemgmt.impl.StringDelegation;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Dynamic dashboard where the user can manage splits with arbitrary nesting and persist and load the configurations.
 * <p>
 * When using the split dashboard, one must provide a listener that creates the page beans that represent the
 * dashboard contents. If the listener also implements {@link IListenerWithPersistence}, it provides access to the
 * current configuration for the dashboard and saves changes of the configuration for the dashboard.
 * <p>
 * When integrating the split dashboard, please use method {@link #createDragSendString(String, String)} to generate the
 * drop strings for the related data and configuration.
 */
@CCGenClass(expressionBase = "#{d.CCSplitDashboard}")
public class CCSplitDashboard extends PageBeanComponent implements Serializable {

    /**
     * Interface that represents the "listener"
     */
    public static interface IListener {
        /**
         * Create the page bean for the given contentType and configuration
         */
        public IPageBean createBean(String contentType, String contentConfiguration);
    }

    /**
     * Interface that represents an optional part of the listener - for supporting persistency
     */
    public static interface IListenerWithPersistence {
        /**
         * Read the SplitInfo that represents a stored configuration
         */
        public SplitInfo readSplitInfo(String persistenceId);

        /**
         * Save the current SplitInfo
         */
        public void saveSplitInfo(String persistenceId, SplitInfo splitInfo);
    }

    /**
     * Create a drag string for using this dashboard
     */
    public static String createDragSendString(String contentType, String contentId) {
        // Builds the string a drag source sends for new content. For example, ("chart", "sales")
        // gives "CCSplitDashboardSplit:chart@@//@@sales". createNewSplitContent strips the prefix
        // again and parseSplitContentKey splits the rest.
        return DRAG_SPLIT + ":" + buildSplitContentKey(contentType, contentId);
    }

    /**
     * Key representing the content type and optional configuration
     */
    private static String buildSplitContentKey(String contentType, String contentId) {
        // String concatenation turns a null contentType or contentId into the text "null", so the
        // key never contains null. The separator must not occur inside contentType, because
        // parsing splits at its first occurrence.
        return "" + contentType + "@@//@@" + contentId;
    }

    /**
     * Static counter to generate unique JSF IDs
     */
    public static int s_idCounter = 0;

    /**
     * Drag string used by the split dashboard
     */
    public static final String DRAG_SPLIT = "CCSplitDashboardSplit";

    /**
     * Drag string used by the split dashboard
     */
    public static final String DRAG_SPLITEXISTING = "CCSplitDashboardSplitExisting";

    /**
     * Dynamic content used for rendering the dashboard
     */
    ROWDYNAMICCONTENTBinding m_content = new ROWDYNAMICCONTENTBinding();

    /**
     * Persistency ID for the configuration
     */
    String m_persistId;

    /**
     * Root node of the split info tree
     */
    SplitInfo m_splitInfo;

    /**
     * Graph structure on top of the split info, for easier handling
     */
    SplitContent m_splitContent;

    /**
     * Width of splitter
     */
    int m_dividerSize = 10;

    /**
     * Color of the splitter
     */
    String m_dividerColor = "#00000000";

    /**
     * Background of a split pane
     */
    String m_splitPaneBackground = "#FFFFFF";

    /**
     * Border of content panes
     */
    String m_contentPaneBorder = null;

    /**
     * Padding of content panes
     */
    String m_contentPanePadding = null;

    /**
     * Enabled flag
     */
    boolean m_enabled = true;

    /**
     * Listener used for retrieving the layout configuration and for creating the page beans for the dashboard contents
     */
    private IListener m_listener;

    /**
     * Dirty flag
     */
    boolean m_dirty = true;

    /**
     * Get the expression base for writing expressions in the JSF page
     */
    public String getRootExpressionUsedInPage() {
        // Must stay equal to the expressionBase of the @CCGenClass annotation on this class.
        return "#{d.CCSplitDashboard}";
    }

    /**
     * Prepare the dashboard
     * <p>
     * The persistence ID is the ID under which the current layout configuration is stored in the listener. If the listener does not implement the interface
     * {@link IListenerWithPersistence}, the peristence is done in a default way.
     */
    public void prepare(String persistId, IListener listener) {
        // The listener has to be set before readSplitInfo runs, because building the SplitContent
        // graph calls m_listener.createBean for every content leaf.
        m_persistId = persistId;
        m_listener = listener;
        readSplitInfo();
    }

    /**
     * Enabled flag
     */
    public boolean isEnabled() {
        return m_enabled;
    }

    /**
     * Enabled flag
     */
    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
    }

    /**
     * Get divider size
     */
    public int getDividerSize() {
        return m_dividerSize;
    }

    /**
     * Set divider size
     */
    public void setDividerSize(int dividerSize) {
        m_dividerSize = dividerSize;
        triggerRendering();
    }

    /**
     * Get divider color
     */
    public String getDividerColor() {
        return m_dividerColor;
    }

    /**
     * Set divider color
     */
    public void setDividerColor(String dividerBackground) {
        m_dividerColor = dividerBackground;
        triggerRendering();
    }

    /**
     * Background color for split panes
     */
    public String getSplitPaneBackground() {
        return m_splitPaneBackground;
    }

    /**
     * Background color for split panes
     */
    public void setSplitPaneBackground(String splitPaneBackground) {
        m_splitPaneBackground = splitPaneBackground;
        triggerRendering();
    }

    /**
     * Border for content panes
     */
    public String getContentPaneBorder() {
        return m_contentPaneBorder;
    }

    /**
     * Border for content panes
     */
    public void setContentPaneBorder(String contentPaneBorder) {
        m_contentPaneBorder = contentPaneBorder;
        triggerRendering();
    }

    /**
     * Padding of content panes
     */
    public String getContentPanePadding() {
        return m_contentPanePadding;
    }

    /**
     * Padding of content panes
     */
    public void setContentPanePadding(String contentPanePadding) {
        m_contentPanePadding = contentPanePadding;
        triggerRendering();
    }

    /**
     * Content definition as row dynamic content binding
     */
    public ROWDYNAMICCONTENTBinding getContent() {
        return m_content;
    }

    /**
     * Remove a split content based on its id
     */
    public void removeSplitContent(String splitContentId) {
        try {
            // This id is a SplitContent id ("SPLITCONTENT_n"), not a content id. Throwables are
            // only logged, and save still runs when no split matched.
            SplitContent sc = m_splitContent.findSplitContent(splitContentId);
            if (sc != null)
                sc.remove();
            save();
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_INF, "Problem when removing split: " + splitContentId, t);
        }
    }

    /**
     * Remove a split content based on its page bean
     */
    public void removeSplitContent(IPageBean pageBean) {
        try {
            SplitContent sc = m_splitContent.findSplitContent(pageBean);
            if (sc != null)
                sc.remove();
            save();
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_INF, "Problem when removing split: " + pageBean, t);
        }
    }

    /**
     * Find the page bean on the dashboard for a certain id
     */
    public IPageBean findPageBeanForId(String id) {
        // Looks up by SplitContent id, the same id that drags of existing panes carry. It requires
        // prepare to have run, since m_splitContent is dereferenced directly.
        SplitContent sc = m_splitContent.findSplitContent(id);
        if (sc != null)
            return sc.getPageBean();
        return null;
    }

    /**
     * Create a page bean for an event that represents a drop receive, and add that page bean to the top right of the dashboard
     */
    public void createPageBeanByDropReceiveEvent(BaseActionEventDrop dropEvent) {
        addOnTopRight(createNewSplitContent(dropEvent));
    }

    /**
     * Add a a split content on the top right corner of the dashboard
     */
    private void addOnTopRight(SplitContent scToAdd) {
        // The existing tree becomes split1 (left) and the new content split2 (right) of a new
        // horizontal root pane. Each addition therefore halves the right side of the whole
        // dashboard.
        if (m_splitContent.isEmpty()) {
            //
            // in case we want to add on top of nothing, nothing has to be moved
            //
            m_splitContent = scToAdd;
        } else {
            //
            // in other cases we "overlay" - split the window and add on the right side
            //
            SplitInfo si = new SplitInfo(ENUMSplitInfoType.SPLITPANE);
            si.setSplitPaneHorizontal(true);
            SplitContent sc = new SplitContent(si, null, false);
            m_splitContent.i_parent = sc;
            sc.i_split1 = m_splitContent;
            scToAdd.i_parent = sc;
            sc.i_split2 = scToAdd;
            m_splitContent = sc;
        }
        render();
        save();
    }

    /**
     * Renders the content if it was marked dirty
     */
    @Override
    public void onBeforeRendering() {
        // Style setters only mark the dashboard dirty. The component tree is rebuilt here, once,
        // before the next rendering. Structural changes call render() directly instead.
        if (m_dirty) {
            render();
        }
    }

    /**
     * Transfer to a split info
     */
    private SplitInfo transferToSplitInfo() {
        SplitInfo si;
        // After the root has been removed, m_splitContent is null and an empty SplitInfo is
        // persisted.
        if (m_splitContent != null) {
            si = m_splitContent.transferToSplitInfo();
        } else {
            si = new SplitInfo();
        }
        return si;
    }

    /**
     * Create a NEW split content definition
     */
    protected SplitContent createNewSplitContent(BaseActionEventDrop e) {
        // Assumes the drag info starts with DRAG_SPLIT plus ":". The +1 skips the colon.
        String key = e.getDragInfo().substring(DRAG_SPLIT.length() + 1);
        String[] values = parseSplitContentKey(key);
        SplitInfo si = new SplitInfo(ENUMSplitInfoType.CONTENT);
        si.setContentType(values[0]);
        si.setContentConfig(values[1]);
        return new SplitContent(si, null, false);
    }

    /**
     * Save current split info
     */
    protected void save() {
        // Persistence goes to the listener if it implements IListenerWithPersistence, otherwise to
        // CCSplitDashboardLogic under the same persistence id.
        SplitInfo si = transferToSplitInfo();
        if (m_listener instanceof IListenerWithPersistence)
            ((IListenerWithPersistence) m_listener).saveSplitInfo(m_persistId, si);
        else
            CCSplitDashboardLogic.saveSplitInfo(m_persistId, si);
    }

    /**
     * Read the split info configuration
     */
    private void readSplitInfo() {
        if (m_listener instanceof IListenerWithPersistence)
            m_splitInfo = ((IListenerWithPersistence) m_listener).readSplitInfo(m_persistId);
        else
            m_splitInfo = CCSplitDashboardLogic.readSplitInfo(m_persistId, false);

        // Drilldown builds the whole graph from the stored tree and creates page beans for all
        // content leaves.
        m_splitContent = new SplitContent(m_splitInfo, null, true);
    }

    /**
     * Trigger a rendering for the next request cycle
     */
    private void triggerRendering() {
        m_dirty = true;
    }

    /**
     * Render the content in the split contents node
     */
    private void render() {
        // A null root (after removing the last pane) is replaced by an empty placeholder so that
        // renderSplit always has a node.
        if (m_splitContent == null) {
            m_splitContent = new SplitContent(new SplitInfo(), null, false);
        }
        ComponentNode all = m_splitContent.renderSplit();
        m_content.setContentNode(all);
        m_dirty = false;

    }

    public class SplitContent {

        /**
         * The counter is static, so ids are unique across all dashboards in the JVM, not just this
         * one. Every new SplitContent, including one rebuilt from persistence, gets a fresh id, so
         * ids are not stable across reads.
         */
        String i_id = "SPLITCONTENT_" + (s_idCounter++);
        SplitInfo i_splitInfo;
        IPageBean i_pageBean;
        SplitContent i_split1;
        SplitContent i_split2;
        SplitContent i_parent;

        public SplitContent(SplitInfo si, SplitContent parent, boolean withDrilldown) {
            i_splitInfo = si;
            i_parent = parent;
            if (i_splitInfo.getType() == ENUMSplitInfoType.CONTENT) {
                // A content leaf without a content type is an empty placeholder. The listener is
                // not called and the leaf has no page bean.
                if (i_splitInfo.getContentType() != null)
                    i_pageBean = m_listener.createBean(i_splitInfo.getContentType(), i_splitInfo.getContentConfig());
                else
                    i_pageBean = null;
            } else {
                // A split pane must always have two child SplitInfos, because transferToSplitInfo
                // and renderSplit visit both children.
                if (i_splitInfo.getSplitPaneSplit1() == null)
                    i_splitInfo.setSplitPaneSplit1(new SplitInfo());
                if (i_splitInfo.getSplitPaneSplit2() == null)
                    i_splitInfo.setSplitPaneSplit2(new SplitInfo());
                // Without drilldown, i_split1 and i_split2 stay null. Callers must link both
                // children before render() or save(), which dereference them.
                if (withDrilldown) {
                    i_split1 = new SplitContent(i_splitInfo.getSplitPaneSplit1(), this, withDrilldown);
                    i_split2 = new SplitContent(i_splitInfo.getSplitPaneSplit2(), this, withDrilldown);
                }
            }
        }

        public IPageBean getPageBean() {
            return i_pageBean;
        }

        public boolean isEmpty() {
            // A split pane built without drilldown also counts as empty until its children are
            // linked.
            return i_pageBean == null && i_split1 == null && i_split2 == null;
        }

        public String getDividerLocation() {
            return i_splitInfo.getSplitPaneDividerLocation();
        }

        public void setDividerLocation(String dividerLocation) {
            i_splitInfo.setSplitPaneDividerLocation(dividerLocation);
        }

        public void processAction(ActionEvent event) {
            if (event instanceof BaseActionEventDrop) {
                BaseActionEventDrop e = (BaseActionEventDrop) event;
                // The colon in the check matters. "CCSplitDashboardSplitExisting:..." starts with
                // DRAG_SPLIT but not with DRAG_SPLIT + ":", so the two kinds of drop do not mix.
                if (e.getDragInfo().startsWith(DRAG_SPLIT + ":")) {
                    processDropNewSplit(e);
                } else if (e.getDragInfo().startsWith(DRAG_SPLITEXISTING + ":")) {
                    processDropExistingSplit(e);
                }
            }
        }

        private void processDropNewSplit(BaseActionEventDrop e) {
            addSplit(e, createNewSplitContent(e));
            save();
        }

        protected void addSplit(BaseActionEventDrop e, SplitContent scToAdd) {
            if (isEmpty()) {
                //
                // in case we want to add on top of nothing, nothing has to be moved
                //
                if (i_parent != null) {
                    i_parent.exchangeSplit(SplitContent.this, scToAdd);
                } else {
                    m_splitContent = scToAdd;
                }
                render();
            } else {
                //
                // in other cases we "overlay" - split the window
                //
                SplitInfo si = new SplitInfo(ENUMSplitInfoType.SPLITPANE);
                boolean split1Targeted = true; // default
                // The drop position picks the split. Between 25% and 75% vertically, the pane is
                // split left/right, and a drop at 50% or more horizontally puts the new content on
                // the right. Otherwise the pane is split top/bottom, and 50% or more vertically
                // puts it at the bottom. For example, 40%/80% gives horizontal with the new
                // content in split2, and 10% vertical gives vertical with the new content in
                // split1.
                if (e.getPercentageVertical() >= 25 && e.getPercentageVertical() < 75) {
                    si.setSplitPaneHorizontal(true);
                    if (e.getPercentageHorizontal() >= 50)
                        split1Targeted = false;
                } else {
                    si.setSplitPaneHorizontal(false);
                    if (e.getPercentageVertical() >= 50)
                        split1Targeted = false;
                }
                // The new pane must take this node's slot in the parent, or become root, before
                // i_parent is overwritten below. exchangeSplit finds the slot by identity with
                // this.
                SplitContent sc = new SplitContent(si, i_parent, false);
                if (i_parent != null) {
                    i_parent.exchangeSplit(SplitContent.this, sc);
                } else {
                    m_splitContent = sc;
                }
                // When split1 is targeted, the new content goes left or top and this node moves to
                // split2.
                if (split1Targeted) {
                    sc.i_split2 = this;
                    i_parent = sc;
                    sc.i_split1 = scToAdd;
                    scToAdd.i_parent = sc;
                } else {
                    sc.i_split1 = this;
                    i_parent = sc;
                    sc.i_split2 = scToAdd;
                    scToAdd.i_parent = sc;
                }
                render();
            }

        }

        private void processDropExistingSplit(BaseActionEventDrop e) {
            // Strips "CCSplitDashboardSplitExisting:". The remainder is the i_id sent by
            // bindDragsend.
            String id = e.getDragInfo().substring(DRAG_SPLITEXISTING.length() + 1);
            SplitContent sc = m_splitContent.findSplitContent(id);
            if (sc == null)
                return;
            if (sc.i_parent == null) // nothing to do when the root is dropped
                return;
            if (sc == this) // nothing to do when current split content is dropped onto itself
                return;
            // Removal comes first. It collapses the moved pane's parent and can change this node's
            // i_parent, and addSplit must then read the updated parent.
            sc.remove();
            addSplit(e, sc);
            render();
            save();
        }

        private void remove() {
            // Removing the root empties the whole dashboard. render() then installs an empty
            // placeholder.
            if (m_splitContent == this) {
                //
                // root is removed
                //
                m_splitContent = null;
                render();
                return;
            } else {
                //
                // any non-root is removed: we return the other item of the parent
                //
                SplitContent grandParent = i_parent.i_parent;
                // The parent pane is dropped and the sibling takes its place, so the tree stays
                // binary with no single-child panes.
                SplitContent otherSplitInParent = i_parent.findOtherSplitContent(this);
                // Without a grandparent, the sibling becomes the new root and must lose its parent
                // link.
                if (grandParent == null) {
                    otherSplitInParent.i_parent = null;
                    m_splitContent = otherSplitInParent;
                } else {
                    grandParent.exchangeSplit(i_parent, otherSplitInParent);
                }
                render();
            }
        }

        private SplitContent findOtherSplitContent(SplitContent split) {
            if (i_split1 == split)
                return i_split2;
            else
                return i_split1;
        }

        private SplitContent findSplitContent(String id) {
            if (ValueManager.checkIfStringsAreEqual(id, i_id))
                return this;
            if (i_split1 != null) {
                SplitContent result = i_split1.findSplitContent(id);
                if (result != null)
                    return result;
            }
            if (i_split2 != null) {
                SplitContent result = i_split2.findSplitContent(id);
                if (result != null)
                    return result;
            }
            return null;
        }

        private SplitContent findSplitContent(IPageBean pageBean) {
            if (i_pageBean == pageBean)
                return this;
            if (i_split1 != null) {
                SplitContent result = i_split1.findSplitContent(pageBean);
                if (result != null)
                    return result;
            }
            if (i_split2 != null) {
                SplitContent result = i_split2.findSplitContent(pageBean);
                if (result != null)
                    return result;
            }
            return null;
        }

        private void exchangeSplit(SplitContent from, SplitContent to) {
            // Children are matched by identity. If from is neither child, nothing is replaced, but
            // to.i_parent is still set.
            if (i_split1 == from) {
                i_split1 = to;
            } else if (i_split2 == from) {
                i_split2 = to;
            }
            to.i_parent = this;
        }

        public ComponentNode renderSplit() {

            if (i_splitInfo.getType() == ENUMSplitInfoType.CONTENT) {
                // All component ids derive from i_id with fixed suffixes, so they are unique per
                // pane and stable between renderings of the same graph.
                PANENode p = new PANENode().setId(i_id + "_PANE").setWidth("100%").setHeight("100%").setBorder(m_contentPaneBorder).setPadding(m_contentPanePadding)
                        .bindActionListener(new IActionListenerDelegation() {

                            @Override
                            public void onAction(ActionEvent event) {
                                processAction(event);

                            }
                        });
                p.bindDropreceive(new StringDelegation() {
                    public void setValue(String value) {
                    }

                    public String getValue() {
                        // A disabled dashboard accepts no drops. A filled pane accepts new and
                        // existing content with the ":sides" variant. An empty placeholder accepts
                        // only new content.
                        if (!m_enabled)
                            return null;
                        if (i_splitInfo.getContentType() != null)
                            return DRAG_SPLIT + ":sides;" + DRAG_SPLITEXISTING + ":sides";
                        else
                            return DRAG_SPLIT;
                    }
                });
                p.bindDragsend(new StringDelegation() {
                    public void setValue(String value) {
                    }

                    public String getValue() {
                        if (!m_enabled)
                            return null;
                        // Only panes with content can be dragged. The drag string carries i_id for
                        // processDropExistingSplit.
                        if (i_splitInfo.getContentType() != null)
                            return DRAG_SPLITEXISTING + ":" + i_id;
                        else
                            return null;
                    }
                });
                ROWPAGEBEANINCLUDENode pbin = new ROWPAGEBEANINCLUDENode().setId(i_id + "_PBIN").bindPagebeanbinding(i_pageBean);
                p.addSubNode(pbin);
                return p;
            } else {
                SPLITPANENode sp = new SPLITPANENode().setId(i_id + "_SP").setWidth("100%").setHeight("100%").setDividercolor(m_dividerColor)
                        .setDividersize("" + m_dividerSize).setBackground(m_splitPaneBackground).bindEnabled(new BooleanDelegation() {
                            public void setValue(Boolean value) {
                            }

                            public Boolean getValue() {
                                return m_enabled;
                            }
                        }).bindDividerlocation(new StringDelegation() {
                            // With write-back enabled, the client reports divider moves here. Each
                            // move is stored in the SplitInfo and persisted at once.
                            public void setValue(String value) {
                                setDividerLocation(value);
                                save();
                            }

                            public String getValue() {
                                return getDividerLocation();
                            }
                        }).setWithwritebackdividerlocation(true);
                if (i_splitInfo.isSplitPaneHorizontal()) {
                    sp.setOrientation("horizontal");
                } else {
                    sp.setOrientation("vertical");
                }
                // A split pane always renders exactly two children, and both must be non-null.
                for (int i = 0; i < 2; i++) {
                    SPLITPANESPLITNode spn = new SPLITPANESPLITNode().setId(i_id + "_SPS" + i);
                    sp.addSubNode(spn);
                    ROWNode spnr = new ROWNode().setId(i_id + "_SPSROW" + i);
                    spn.addSubNode(spnr);
                    SplitContent subContent;
                    if (i == 0) {
                        subContent = i_split1;
                    } else {
                        subContent = i_split2;
                    }
                    ComponentNode subNode = subContent.renderSplit();
                    spnr.addSubNode(subNode);
                }
                return sp;
            }

        }

        private SplitInfo transferToSplitInfo() {
            // The SplitInfo objects are changed in place and returned, not copied. Child links are
            // cleared first so that a content node never keeps stale split children, then rebuilt
            // from the current graph.
            SplitInfo result = i_splitInfo;
            result.setSplitPaneSplit1(null);
            result.setSplitPaneSplit2(null);
            if (result.getType() == ENUMSplitInfoType.SPLITPANE) {
                result.setSplitPaneSplit1(i_split1.transferToSplitInfo());
                result.setSplitPaneSplit2(i_split2.transferToSplitInfo());
            }
            return result;
        }
    }

    /**
     * Parse the split content key information
     */
    private String[] parseSplitContentKey(String key) {
        String[] result = new String[2];
        int index = key.indexOf("@@//@@");
        if (index >= 0) {
            result[0] = key.substring(0, index);
            // The offset 6 is the length of "@@//@@". "chart@@//@@sales" gives ["chart", "sales"].
            // A key without the separator gives [key, ""].
            result[1] = key.substring(index + 6);
        } else {
            result[0] = key;
            result[1] = "";
        }
        return result;
    }

}
