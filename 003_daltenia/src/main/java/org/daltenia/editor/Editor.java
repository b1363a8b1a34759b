package org.daltenia.editor;

import jakarta.servlet.http.HttpSession;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import javax.xml.parsers.SAXParser;
import org.daltenia.ccaddons.pbc.toolbars.CCToolbarCombi;
import org.daltenia.ccee.util.ObjectHolder;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.reposlink.api.ReposControlAttributeInfo;
import org.daltenia.editor.reposlink.api.ReposControlInfo;
import org.daltenia.editor.reposlink.api.ReposUtils;
import org.daltenia.editor.style.TransferPageIntoStyle;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.AsynchMessageBus;
import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.ISetId;
import org.daltenia.jsfserver.defaultscreens.IdTextSelection;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.defaultscreens.OKPopup;
import org.daltenia.jsfserver.defaultscreens.ObserverPopup;
import org.daltenia.jsfserver.defaultscreens.ServerFileBrowser;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.elements.ApplicationErrorInfo;
import org.daltenia.jsfserver.elements.BaseActionEvent;
import org.daltenia.jsfserver.elements.BaseComponent;
import org.daltenia.jsfserver.elements.BaseComponentTag;
import org.daltenia.jsfserver.elements.ComponentRepository;
import org.daltenia.jsfserver.elements.ICCComponentProperties;
import org.daltenia.jsfserver.elements.ThreadData;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.events.BaseActionEventFlush;
import org.daltenia.jsfserver.elements.events.BaseActionEventMessage;
import org.daltenia.jsfserver.elements.events.BaseActionEventPopupMenuItem;
import org.daltenia.jsfserver.elements.events.BaseActionEventSubpageClick;
import org.daltenia.jsfserver.elements.events.BaseActionEventValueHelp;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.elements.impl.MENUComponent;
import org.daltenia.jsfserver.elements.impl.MENUComponentTag;
import org.daltenia.jsfserver.elements.impl.MENUITEMComponent;
import org.daltenia.jsfserver.elements.impl.MENUITEMComponentTag;
import org.daltenia.jsfserver.elements.impl.MENUSEPARATORComponent;
import org.daltenia.jsfserver.elements.impl.MENUSEPARATORComponentTag;
import org.daltenia.jsfserver.elements.impl.POPUPMENUComponent;
import org.daltenia.jsfserver.elements.impl.ROWComponent;
import org.daltenia.jsfserver.elements.macros.IMacro;
import org.daltenia.jsfserver.elements.macros.MacroFactory;
import org.daltenia.jsfserver.elements.phases.PhaseManager;
import org.daltenia.jsfserver.elements.util.DefaultModalPopupListener;
import org.daltenia.jsfserver.elements.util.DefaultModelessPopupListener;
import org.daltenia.jsfserver.elements.util.Trigger;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.pagebean.component.PageBeanConfig;
import org.daltenia.jsfserver.pagebean.component.PageBeanConfigParam;
import org.daltenia.jsfserver.pagebean.component.PageBeanConfigSubItem;
import org.daltenia.jsfserver.polling.LongPollingMgr;
import org.daltenia.jsfserver.polling.websocket.DefaultLongPollingWebSocket;
import org.daltenia.jsfserver.session.RequestFocusManager;
import org.daltenia.jsfserver.streamstore.personalization.PersonalizedValue;
import org.daltenia.jsfserver.streamstore.personalization.PersonalizedValueReader;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.jsfserver.util.ICCServerConstants;
import org.daltenia.jsfserver.util.PageReader;
import org.daltenia.jsfserver.util.StyleManager;
import org.daltenia.jsfserver.util.pagebeancomponents.ComplexValueEditor;
import org.daltenia.jsfserver.util.pagebeancomponents.ROWComplexValueEditor;
import org.daltenia.jsfserver.util.parse.SAXParserCreator;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.log.IObserver;
import org.daltenia.util.logdt.DTLogLine;
import org.daltenia.util.valuemgmt.UniqueIdCreator;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.util.valuemgmt.XMLWriter;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDefaultLifecycleListener;
import org.daltenia.workplace.WorkpageDispatchedPageBean;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implements IProjectReloadListener so that prepare can register the editor with ProjectInfo and
 * reactOnReload receives project reloads; destroy removes that registration again.
 */
public class Editor
    extends WorkpageDispatchedPageBean
    implements Serializable, ProjectInfo.IProjectReloadListener, ICCComponentProperties, IEditorConstants, ICCServerConstants
{

    /**
     * Plain grid row holding an attribute name and its raw string value. AttributeValue extends
     * it; writeXML reads m_value directly, so the preview enhancer can hand in other
     * AttributeValueBase rows in place of the node's own list.
     */
    public static class AttributeValueBase
        extends FIXGRIDItem
    {
        String m_attribute;

        String m_value;

        public void setAttribute(String s)
        {
            m_attribute = s;
        }

        public String getAttribute()
        {
            return m_attribute;
        }

        public String getValue()
        {
            return m_value;
        }

        public void setValue(String v)
        {
            m_value = v;
        }

    }

    /**
     * Top owner of the dispatcher, set in the constructor; it supplies the preview settings, the
     * class loaders, the project bean and the shared copy buffer.
     */
    Tools                    m_tools;

    ProjectInfo              m_projectInfo;

    /**
     * Popup used by the undo screen; Editor.onUndo opens it and BackInfos.onUndo closes it, so
     * BackInfos.onUndo relies on it having been opened first.
     */
    ModalPopup               m_modalPopup;

    /**
     * Decides which attributes and child controls are offered; the constructor picks it by client
     * type and prepare may replace it for Android page types.
     */
    IControlScenarioFilter   m_controlScenarioFilter;

    BackInfos                m_backInfos   = new BackInfos();

    /**
     * Reference time for BackInfo.getAge; onUndo resets it whenever the undo popup opens, so the
     * ages shown count back from that moment.
     */
    Date                     m_backInfosNow = new Date();

    /**
     * Modification time of the page file as last seen by this editor, -1 until first read.
     * FileObserverThread and onRefreshPageFromFileSystem compare it with readLastSaveStamp to spot
     * edits made outside the editor; every own save and reload refreshes it so those are not
     * reported.
     */
    private long             m_lastSaveStamp = -1;

    /**
     * Long-polling endpoint of this editor; FileObserverThread wakes it to tell the client that
     * the file changed.
     */
    class MyLongPollingFile extends DefaultLongPollingWebSocket
    {

    }

    /**
     * Volatile because FileObserverThread reads it on its own thread while destroy clears it; a
     * null value is the thread's signal to end.
     */
    volatile MyLongPollingFile m_longPollingFile;

    /**
     * Set while the "file has changed" popup is showing, so the observer does not keep waking the
     * client and onLongPollingFileAction does not stack more popups.
     */
    boolean                  m_longPollingFilePopupIsShowing = false;

    private static final String TAG_PAINTAREA = "t:paintarea";

    private static final String DRAGCONTENT_EDITORINTERNAL = "editorInternal";

    /**
     * Background poller started by prepare for RISC clients only. Every 2 seconds it compares the
     * file time with m_lastSaveStamp and wakes the long-polling endpoint on a difference; it ends
     * once destroy has cleared m_longPollingFile.
     */
    class FileObserverThread
        extends Thread
    {
        public void run()
        {
            while (true)
            {
                try
                {
                    // An interrupted sleep is ignored and the loop just carries on with the check.
                    Thread.sleep(2000);
                }
                catch (Throwable t)
                {
                }
                // Reads the volatile field once into a local so the null check and the wakeup call
                // use the same instance even if destroy runs in between.
                MyLongPollingFile longPollingFile = m_longPollingFile;
                if (longPollingFile == null)
                    return;
                // A mismatch stays until the user confirms the reload and updateLastSaveStamp
                // runs, so the wakeup repeats every cycle unless the popup flag is set.
                if (m_lastSaveStamp != readLastSaveStamp())
                {
                    if (!m_longPollingFilePopupIsShowing)
                    {
                        longPollingFile.wakeup(true);
                    }
                }
            }
        }
    }

    /**
     * History of layout XML snapshots for the undo popup, newest at index 0; every add ends with
     * cutSize, which keeps at most 25 entries by dropping the oldest from the end.
     */
    public class BackInfos
        extends FIXGRIDListBinding<BackInfo>
    {
        /**
         * Skips the snapshot when it equals the newest entry, so repeated previews of an unchanged
         * layout do not fill the history; save and undo snapshots are always added.
         */
        public void addPreviewVersion(String xml, String text)
        {
            if (getItems().size() != 0)
            {
                String xmlTop = getItems().get(0).i_xml;
                if (xml.equals(xmlTop))
                    return;
            }
            BackInfo bi = new BackInfo(xml, false, text);
            getItems().add(0, bi);
            cutSize();
        }

        public void addSaveVersion(String xml, String text)
        {
            BackInfo bi = new BackInfo(xml, true, text);
            getItems().add(0, bi);
            cutSize();
        }

        public void addUndoVersion(String xml, String text)
        {
            BackInfo bi = new BackInfo(xml, false, text);
            bi.i_undo = true;
            getItems().add(0, bi);
            cutSize();
        }

        /**
         * Restores the snapshot selected in the undo grid. It first pushes that XML as a new undo
         * entry, so the undo itself can be undone, then rebuilds the tree and previews without
         * another history entry. Nothing happens when no row is selected.
         */
        public void onUndo(ActionEvent event)
        {
            if (getSelectedItem() == null)
                return;
            String xml = getSelectedItem().i_xml;
            addUndoVersion(xml, "Undo was executed");
            // buildCtree ends by marking the layout unchanged, so contentChanged must come after
            // it; in the other order the restored layout would show as saved.
            buildCtree(xml);
            contentChanged();
            Editor.this.preview(false, false, "Undow was executed", false);
            m_modalPopup.close();
        }

        /**
         * Trims from the end of the list, where the oldest snapshots sit; with 26 entries only the
         * 26th is removed.
         */
        private void cutSize()
        {
            while (getItems().size() > 25)
            {
                getItems().remove(getItems().size() - 1);
            }
        }
    }

    /**
     * One history snapshot: the full layout XML, its creation time, a text describing what caused
     * it, and flags for save and undo entries that decide its row colour and icon.
     */
    public class BackInfo
        extends FIXGRIDItem
    {
        String  i_xml;

        Date    i_date;

        String  i_text;

        boolean i_saved;

        boolean i_undo;

        public BackInfo(String xml, boolean saved, String text)
        {
            i_xml = xml;
            i_saved = saved;
            i_date = new Date();
            i_text = text;
        }

        public String getXml()
        {
            return i_xml;
        }

        public boolean getSaved()
        {
            return i_saved;
        }

        public Date getDate()
        {
            return i_date;
        }

        /**
         * Age in whole seconds relative to m_backInfosNow; a snapshot taken 90,500 ms before the
         * popup opened shows 90.
         */
        public long getAge()
        {
            return (m_backInfosNow.getTime() - i_date.getTime()) / 1000;
        }

        /**
         * A saved snapshot takes precedence over the undo flag; plain preview snapshots return
         * null and keep the grid default.
         */
        public String getBackground()
        {
            if (i_saved)
            {
                return "#FF000020";
            }
            if (i_undo)
            {
                return "#0000FF20";
            }
            return null;
        }

        public String getImage()
        {
            if (i_saved)
            {
                return "/editor/images/icons/disk.png";
            }
            if (i_undo)
            {
                return "/editor/images/icons/undo.png";
            }
            return null;
        }

        public String getText()
        {
            return i_text;
        }

        /**
         * Executing a row undoes to the grid's selected item, since BackInfos.onUndo reads
         * getSelectedItem and ignores the event.
         */
        public void onRowExecute()
        {
            m_backInfos.onUndo(null);
        }
    }

    /**
     * One tag of the layout as a tree row. m_attributes keeps the order in which attributes are
     * written to XML, and m_attributesMap gives lookup by name; addAttributeValue is the only
     * place that adds to both, which keeps them in step. getId and setId expect "id" at index 0.
     */
    public class ControlNode
        extends FIXGRIDTreeItem
    {
        /**
         * Ordered attribute rows of this node; the attribute grid, writeXML and the id accessors
         * all work on this list.
         */
        List<AttributeValue>      m_attributes             = new ArrayList();

        /**
         * The m_av fields are shortcuts to frequently used attribute rows; addAttributeValue sets
         * each one when the attribute is first added, and they stay null for tags without that
         * attribute.
         */
        AttributeValue            m_avComment;

        AttributeValue            m_avExitId;

        AttributeValue            m_avReference;

        AttributeValue            m_avStylevariant;

        AttributeValue            m_avAttributemacro;

        AttributeValue            m_avWidth;

        AttributeValue            m_avHeight;

        AttributeValue            m_avX;

        AttributeValue            m_avY;

        AttributeValue            m_avAdapterbinding;

        AttributeValue            m_avPagebeanbinding;

        AttributeValue            m_avBeanbinding;

        AttributeValue            m_avPagebeanclass;

        AttributeValue            m_avPropertyName;

        /**
         * Design-time description of the tag, set by prepareAttributes; it stays null when the tag
         * prefix or name is unknown to the repository.
         */
        ComponentRepository.ComponentInfo m_componentInfo;

        String                    m_tag;

        /**
         * Row highlight set by findControlsForSearchText for search hits and cleared before each
         * new search.
         */
        String                    m_background             = null;

        String                    m_explicitNodeText       = null;

        Map<String, AttributeValue> m_attributesMap          = new HashMap();

        String                    m_defaultUpdateAttribute;

        /**
         * Cached result of Logic.getImageForComponent, filled on first getImage call.
         */
        String                    m_imageName;

        /**
         * Creates the node under parentNode, first or last according to asFirst, and fills its
         * attributes and a generated id through construct.
         */
        public ControlNode(FIXGRIDTreeItem parentNode, String tag, int status, boolean asFirst)
        {
            super(parentNode, asFirst);
            construct(tag, status);
        }

        /**
         * Bare constructor without tag or attributes; JspParser uses it and then sets the tag and
         * calls prepareAttributes itself, so no generated id is assigned here.
         */
        public ControlNode(FIXGRIDTreeItem parentNode)
        {
            super(parentNode);
        }

        /**
         * Creates the node as the last child of parentNode, with attributes and a generated id
         * from construct.
         */
        public ControlNode(FIXGRIDTreeItem parentNode, String tag, int status)
        {
            super(parentNode);
            construct(tag, status);
        }

        /**
         * Turns a palette tag into a ready node: preset attributes, status, the attribute set of
         * the component, "id" at the front, and a fresh id.
         */
        private void construct(String tag, int status)
        {
            // This must run before prepareAttributes, because prepareAttributes reads the prefix
            // and name from m_tag. Attributes carried in the tag are added first; "id" is then
            // moved to the front of m_attributes.
            resolveTag(tag);
            // Stored status; getStatusInt still reports 2 while the node has no children.
            setStatus(status);

            prepareAttributes();
            // remove returns false when "id" is not in the list, so the move only happens for an
            // id that was actually added.
            AttributeValue idAV = m_attributesMap.get("id");
            if (idAV != null && m_attributes.remove(idAV))
                m_attributes.add(0, idAV);

            // The t:page root gets no generated id; passing false keeps the mere creation of a
            // node from marking the layout as changed.
            if (!"t:page".equals(tag))
                setId(getNewComponentId(), false);
        }

        /**
         * Splits an optional preset part off the tag at the first '|'; a tag such as
         * t:pane|exitid:x keeps t:pane as m_tag and its remaining text becomes attributes.
         */
        private void resolveTag(String tag)
        {
            int index = tag.indexOf('|');
            if (index < 0)
            {
                m_tag = tag;
            }
            else
            {
                m_tag = tag.substring(0, index);
                String params = tag.substring(index + 1);
                // Each decoded key and value is added before prepareAttributes runs; the later
                // null additions of the same names keep these values, because addAttributeValue
                // ignores null for existing attributes.
                Map<String, String> paramsMap = ValueManager.decodeComplexValue(params);
                for (String key : paramsMap.keySet())
                {
                    addAttributeValue(key, paramsMap.get(key));
                }
            }
        }

        /**
         * Nodes without children always report 2, whatever status was stored; only nodes with
         * children report the stored value.
         */
        @Override
        public int getStatusInt()
        {
            if (getChildNodes().size() == 0)
                return 2;
            return super.getStatusInt();
        }

        @Override
        public String getStatus()
        {
            return "" + getStatusInt();
        }

        public String getTag()
        {
            return m_tag;
        }

        public void setTag(String s)
        {
            m_tag = s;
        }

        public String getBackground()
        {
            return m_background;
        }

        public String getDefaultUpdateAttribute()
        {
            if (m_componentInfo != null)
                return m_componentInfo.getDefaultUpdateAttribute();
            return null;
        }

        /**
         * Builds the tree row label. Page bean components, page bean configs, panes and bean
         * processing tags get their own forms; every other tag shows the tag plus the filled exit
         * id, comment, size, position and property name, so a field with width 100 and height 20
         * reads "t:field     / w:100 h:20".
         */
        public String getText()
        {
            StringBuffer result = new StringBuffer();

            if ("t:pagebeancomponent".equals(m_tag) && m_avPagebeanbinding != null)
            {
                if (m_avPagebeanclass != null && m_avPagebeanclass.getValue() != null)
                {
                    String s = m_avPagebeanclass.getValue();
                    int lastDot = s.lastIndexOf('.');
                    result.append(s.substring(lastDot + 1) + " (t:pagebeancomponent)");
                }
                if (m_avPagebeanbinding != null)
                {
                    String s = m_avPagebeanbinding.getValue();
                    if (s != null)
                    {
                        // Long bindings are shortened to their tail: a 30-character binding shows
                        // "> #{..." followed by its last 20 characters.
                        if (s.length() > 22)
                        {
                            result.append("> #{..." + s.substring(s.length() - 20, s.length()));
                        }
                        else
                        {
                            result.append("> " + s);
                        }
                    }
                }
                if (result.length() > 0)
                    return result.toString();
                return "PageBeanComponent";
            }

            // With neither config type nor params filled, the method falls through to the generic
            // label further down.
            if ("t:pagebeanconfig".equals(m_tag))
            {
                String s = getAttribute(ATT_configtype);
                if (s != null && s.length() != 0)
                {
                    result.append(s + " ");
                }
                String s1 = getAttribute(ATT_configparams);
                if (s1 != null && s1.length() != 0)
                {
                    result.append(s1);
                }
                if (result.length() > 0)
                {
                    return result.toString() + " (t:pagebeanconfig)";
                }
            }

            if ("t:pane".equals(m_tag))
            {
                String s = getAttribute(ATT_exitid);
                if (s != null && s.length() != 0)
                {
                    return s + " (t:pane)";
                }
            }

            if ("t:beanprocessing".equals(m_tag) && m_avBeanbinding != null)
            {
                String s = m_avBeanbinding.getValue();
                if (s != null)
                {
                    String text = Logic.extractBeanNameFromExpression(s);
                    if (text != null)
                        return m_tag + " " + text;
                    return m_tag + " " + s;
                }
            }

            // The generic parts each start with a blank, so the joined result begins with one
            // blank after the "/".
            if (m_avExitId != null && m_avExitId.getValue() != null)
            {
                result.append(" exit:" + m_avExitId.getValue());
            }

            if (m_avComment != null && m_avComment.getValue() != null)
            {
                result.append(" " + m_avComment.getValue());
            }
            if (m_avWidth != null && m_avWidth.getValue() != null)
            {
                result.append(" w:" + m_avWidth.getValue());
            }
            if (m_avHeight != null && m_avHeight.getValue() != null)
            {
                result.append(" h:" + m_avHeight.getValue());
            }
            if (m_avX != null && m_avX.getValue() != null)
            {
                result.append(" x:" + m_avX.getValue());
            }
            if (m_avY != null && m_avY.getValue() != null)
            {
                result.append(" y:" + m_avY.getValue());
            }
            if (m_avPropertyName != null && m_avPropertyName.getValue() != null)
            {
                result.append(" " + m_avPropertyName.getValue());
            }
            // Without any filled generic attribute the label is just the tag.
            if (result.length() > 0)
            {
                return m_tag + "     /" + result.toString();
            }
            return m_tag;
        }

        /**
         * Text after the first ':'; for t:button that is "button", and a tag without colon is
         * returned whole.
         */
        public String getTagName()
        {
            int index = getTag().indexOf(':');
            return getTag().substring(index + 1);
        }

        /**
         * Text before the first ':'; the tag is expected to contain a colon.
         */
        public String getTagPrefix()
        {
            int index = getTag().indexOf(':');
            return getTag().substring(0, index);
        }

        public String getImage()
        {
            if (m_imageName == null)
                m_imageName = Logic.getImageForComponent(getTag());
            return m_imageName;
        }

        String i_bufferedEvents = null;

        /**
         * Lists the adapter binding and the events ControlEvents reports for the tag given the
         * names of the filled attributes, joined with ", "; the result is also kept in
         * i_bufferedEvents.
         */
        public String getEvents()
        {
            StringBuffer result = new StringBuffer();
            if (m_avAdapterbinding != null && m_avAdapterbinding.getValue() != null)
            {
                result.append("Adapterbinding: " + m_avAdapterbinding.getValue() + "\r\n");
            }
            Set<String> filledAttributes = new HashSet();
            for (int i = 0; i < m_attributes.size(); i++)
            {
                AttributeValue av = m_attributes.get(i);
                if (av.m_value != null)
                    filledAttributes.add(av.m_attribute);
            }
            // Only attributes with a non-null raw value count as filled here.
            List<String> events = ControlEvents.getEvents(m_projectInfo, getTag(), filledAttributes);
            for (int i = 0; i < events.size(); i++)
            {
                if (i != 0)
                    result.append(", ");
                result.append(events.get(i));
            }
            i_bufferedEvents = result.toString();
            return i_bufferedEvents;
        }

        /**
         * Unlike the other attribute shortcuts, the action listener row is found by a linear
         * search on each call.
         */
        public AttributeValue getActionListenerAV()
        {
            for (int i = 0; i < m_attributes.size(); i++)
            {
                AttributeValue av = m_attributes.get(i);
                if (av.m_attribute.equals("actionListener"))
                    return av;
            }
            return null;
        }

        public AttributeValue getAttributemacroAV()
        {
            return m_avAttributemacro;
        }

        public AttributeValue getReferenceAV()
        {
            return m_avReference;
        }

        public AttributeValue getStylevariantAV()
        {
            return m_avStylevariant;
        }

        public AttributeValue getAdapterbindingAV()
        {
            return m_avAdapterbinding;
        }

        /**
         * Adds an attribute row, or updates an existing one with the same name. For an existing
         * name a null value leaves the current value, which is how prepareAttributes can add the
         * full attribute set after resolveTag or JspParser without wiping preset values.
         */
        public void addAttributeValue(String attribute, String value)
        {
            AttributeValue av = m_attributesMap.get(attribute);
            // Duplicate names never create a second row, so m_attributes and m_attributesMap stay
            // in step.
            if (av != null)
            {
                if (value != null)
                    av.setValue(value);
                return;
            }
            av = new AttributeValue(this);
            av.setAttribute(attribute);
            // A non-null value goes through AttributeValue.setValue with content change, so it
            // marks the layout as changed and recalculates mandatories; buildCtreeFromXML
            // therefore resets the changed flag after parsing.
            av.setValue(value);
            m_attributes.add(av);
            m_attributesMap.put(attribute, av);
            if (attribute.equals(ATT_COMMENT))
            {
                m_avComment = av;
            }
            else if (attribute.equals(ATT_REFERENCE))
            {
                m_avReference = av;
            }
            else if (attribute.equals(ATT_attributemacro))
            {
                m_avAttributemacro = av;
            }
            else if (attribute.equals(ATT_width))
            {
                m_avWidth = av;
            }
            else if (attribute.equals(ATT_height))
            {
                m_avHeight = av;
            }
            else if (attribute.equals(ATT_x))
            {
                m_avX = av;
            }
            else if (attribute.equals(ATT_y))
            {
                m_avY = av;
            }
            else if (attribute.equals(ATT_stylevariant))
            {
                m_avStylevariant = av;
            }
            else if (attribute.equals(ATT_ADAPTERBINDING))
            {
                m_avAdapterbinding = av;
            }
            else if (attribute.equals(ATT_pagebeanbinding))
            {
                m_avPagebeanbinding = av;
            }
            else if (attribute.equals(ATT_beanbinding))
            {
                m_avBeanbinding = av;
            }
            else if (attribute.equals(ATT_exitid))
            {
                m_avExitId = av;
            }
            else if (attribute.equals(ATT_pagebeanclass))
            {
                m_avPagebeanclass = av;
            }
            else if (attribute.equals("propertyName"))
            {
                m_avPropertyName = av;
            }
        }

        /**
         * Selecting a row makes this node the editor's selection and rebuilds the attribute list,
         * popup menu and toolbar for it.
         */
        public void onRowSelect()
        {
            Editor.this.setSelectedNode(this);
        }

        /**
         * Executing a row toggles status 1 and 0; leaf nodes report 2 and are left unchanged.
         */
        public void onRowExecute()
        {
            if (getStatusInt() == 1)
            {
                setStatus(0);
            }
            else if (getStatusInt() == 0)
            {
                setStatus(1);
            }
        }

        /**
         * Writes without pretty printing.
         */
        public void writeXML(Writer writer, boolean asPreview, boolean withPreviewEnhancements)
            throws IOException
        {
            writeXML(writer, asPreview, withPreviewEnhancements, false);
        }

        /**
         * Writes this node and, recursively, its children as XML. Empty values and
         * ATT_editorreference rows are skipped; preview output adds ATT_editorreference with the
         * node id instead, which lets onClickInPreview map a clicked preview element back to its
         * node.
         */
        public void writeXML(Writer writer, boolean asPreview, boolean withPreviewEnhancements,
            boolean prettyPrint)
            throws IOException
        {
            // sort subnodes when needed
            sortSubNodes();

            // Pretty printing indents by four blanks per tree level, on both the start and the end
            // tag.
            if (prettyPrint)
            {
                for (int i = 0; i < getLevelInt(); i++)
                {
                    XMLWriter.writer_writeText(writer, null, "    ");
                }
            }
            XMLWriter.writer_startElement(writer, null, getTag());

            // write all attributes
            List<? extends AttributeValueBase> attributeValues = m_attributes;
            // Preview enhancements may replace both the attribute list and each value before
            // writing.
            if (asPreview && withPreviewEnhancements)
                attributeValues = EditorPreviewXMLEnhancerWysiwygPreview.enhanceValues(this, m_attributes);
            for (int i = 0; i < attributeValues.size(); i++)
            {
                String attribute = attributeValues.get(i).getAttribute();
                if (!ATT_editorreference.equals(attribute))
                {
                    String value = attributeValues.get(i).m_value;
                    if (asPreview && withPreviewEnhancements)
                        value = EditorPreviewXMLEnhancerWysiwygPreview.enhanceValue(this, attribute, value);
                    if (value != null && !value.equals(""))
                        XMLWriter.writer_writeAttribute(writer, null, attribute, value);
                }
            }

            // if wanted: we add the hidden attribute for the construction of the screen
            if (asPreview)
            {
                XMLWriter.writer_writeAttribute(writer, null, ATT_editorreference, getId());
            }

            // handle subnodes
            if (getChildNodes().size() == 0)
            {
                // Leaf nodes are closed right away as empty elements.
                writer.write("/>\r\n");
            }
            else
            {
                XMLWriter.writer_closeStartElement(writer, null);
                Iterator iter = getChildNodes().iterator();
                while (iter.hasNext())
                {
                    ControlNode cn = (ControlNode) iter.next();
                    cn.writeXML(writer, asPreview, withPreviewEnhancements, prettyPrint);
                }
                if (prettyPrint)
                {
                    for (int i = 0; i < getLevelInt(); i++)
                    {
                        XMLWriter.writer_writeText(writer, null, "    ");
                    }
                }
                XMLWriter.writer_endElement(writer, null, getTag());
            }
        }

        /**
         * Sorts the live child list of a paint area by position through compareTo, so writing also
         * changes the order of those children in the tree.
         */
        private void sortSubNodes()
        {
            if (m_tag.equals(TAG_PAINTAREA))
            {
                Collections.sort((List) getChildNodes());
            }
        }

        /**
         * Fills the node with one empty row per attribute the component defines, after adding
         * "id". Tags whose prefix has no design-time repository get nothing here, and tags unknown
         * to it get only "id".
         */
        public void prepareAttributes()
        {
            if (ComponentRepository.getDesignTimeInstance(getTagPrefix()) != null)
            {
                m_componentInfo = ComponentRepository.getDesignTimeInstance(getTagPrefix()).getComponentInfo(
                    getTagName());
                // id - Attribut anlegen
                addAttributeValue("id", null);

                // An unknown component name still leaves the "id" row in place.
                if (m_componentInfo == null)
                {
                    return;
                }

                // die Attribute, die zu diesem Control gehoeren, sammeln
                List<String> attrs = m_componentInfo.getAttibutesInclActions(true);

                // Filter the attributes according to control scenario
                if (m_controlScenarioFilter != null)
                    attrs = m_controlScenarioFilter.filterAttributeNames(m_tag, attrs);

                // Attributes are narrowed by parent tag and by position among the siblings, so the
                // same tag can offer different attributes in different places.
                if (getParentNode() != null && (getParentNode() instanceof ControlNode) )
                {
                    int childIndex = -1;
                    if (getParentNode() != null)
                        childIndex = getParentNode().getChildNodes().indexOf(this);

                    attrs = Logic.filterAttributesOfNode(
                            attrs,
                            getTag(),
                            ((ControlNode)getParentNode()).getTag(),
                            childIndex, 
                       m_tools.getCurrentProjectIndependentClassLoader());
                }

                // jedes Attribut in eine AttributeValue-Stelle umwandeln
                for (String attr : attrs)
                {
                    // Existing rows keep their values because addAttributeValue ignores null
                    // values for names already present.
                    addAttributeValue(attr, null);
                }
            }

        }

        /**
         * Matches by suffix: a full client id ending in g_7 fits a node whose first attribute
         * holds g_7. Unlike getId, this does not check that the first attribute is "id".
         */
        public boolean checkIfNodeFitsToId(String fullId)
        {
            if (m_attributes.size() > 0)
            {
                String value = m_attributes.get(0).m_value;
                if (value != null && fullId.endsWith(value))
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns null when the node has no attributes or the first one is not "id", which is the
         * case for nodes of unknown prefixes whose id did not come first.
         */
        public String getId()
        {
            if (m_attributes.size() > 0)
            {
                String attribute = m_attributes.get(0).getAttribute();
                if (!attribute.equals("id"))
                    return null;
                String value = m_attributes.get(0).m_value;
                return value;
            }
            return null;
        }

        /**
         * Does nothing under the same conditions in which getId returns null.
         */
        public void setId(String id, boolean withContentChanged)
        {
            if (m_attributes.size() > 0)
            {
                String attribute = m_attributes.get(0).getAttribute();
                if (!attribute.equals("id"))
                    return;
                m_attributes.get(0).setValue(id, withContentChanged);
            }
        }
		
		/**
		 * Dispatches popup-menu and drag commands aimed at this node. Paste and drop use this node
		 * as the target; the width, height and row distance commands change m_selectedNode
		 * instead. Unknown commands go to the base class.
		 */
		public void processTREENDOEAction(ActionEvent ae) {
			
			BaseActionEvent bae = (BaseActionEvent) ae;
			
			// Removal and search act on the editor's selection, not just on this node.
			if (bae.getCommand().equals("pm_remove")) {
				
				removeSelectedControlNodes();
			}
			else if (bae.getCommand().equals("pm_search")) {
				
				openSearchPopupForControlNode();
			}
			else if (bae.getCommand().equals("pm_copy")) {
				
				copyControlNode();
			}
			else if (bae.getCommand().equals("pm_paste")) {
				
				// A paste from the popup menu takes the click position within the node as
				// percentages; any other paste event uses 0,0, which places before the target.
				if (bae instanceof BaseActionEventPopupMenuItem) {
					int percX = ((BaseActionEventPopupMenuItem) bae).getPercentageHorizontal();
					int percY = ((BaseActionEventPopupMenuItem) bae).getPercentageVertical();
					pasteControlNode(this, percX,percY,false);
				}
				else {
					pasteControlNode(this,0,0,false);
				}
			}
			else if (bae.getCommand().equals("pm_cut")) {
				
				// Cut is copy plus remove, so it needs the same shared-parent check as copy; the
				// check runs before copying so a failed cut leaves the clipboard untouched.
				if (checkIfSelectionBelowSameParentNode()==false) {
					Statusbar.outputError("All nodes need to be located below one and the same parent component to perform this operation");
					return;
				}
				
				copyControlNode();
				
				removeSelectedControlNodes();
			}
			else if (bae.getCommand().equals("pm_oneup")) {
				
				moveNodeOneUp(this);
			}
			else if (bae.getCommand().equals("pm_onedown")) {
				
				moveNodeOneDown(this);
			}
			else if (bae.getCommand().equals("drop")) {
				// Drag info starting with "cceditor_control:" carries either "editorInternal" for
				// tree nodes moved from this editor or XML of a repository control.
				BaseActionEventDrop e = (BaseActionEventDrop) bae;
				
				int percX = e.getPercentageHorizontal();
				int percY = e.getPercentageVertical();
				
				if (e.getDragInfo().startsWith("cceditor_control:")==true) {
					
					String dragContent = e.getDragInfo().substring("cceditor_control:".length());
					// Repository XML is read into ReposControlInfo, and its page bean
					// abbreviations are expanded before the nodes are built.
					if ("editorInternal".equals(dragContent)==false && dragContent.startsWith("<")==true) {
						
						ReposControlInfo rci = ReposUtils.unmarshalControlInfo(dragContent);
						updateReposControlInfoExpressions(rci);
						// A t:dummy wrapper stands for several controls; its children are dropped
						// together and the wrapper itself is not placed.
						if ("t:dummy".equals(rci.getTagName())==false) {
							processDropReposControlInfo(percX,percY,rci);
						}
						else {
							ReposControlInfo[] rciArray = rci.getChildControls().toArray(new ReposControlInfo[rci.getChildControls().size()]);
							processDropReposControlInfo(percX, percY, rciArray);
						}
					}
					else {
						
						String[] params = bae.getParams();
						params[0].substring(params[0].lastIndexOf(':')+1);
						
						// An internal drag moves the currently selected nodes onto this node.
						processDrop(percX,percY);
					}
				}
			}
			else if (bae.getCommand().equals("dropcopy")) {
				bae.getParams();
				// A drop-copy places copies of the selection and leaves the originals in place.
				int percX = ((BaseActionEventDrop) bae).getPercentageHorizontal();
				int percY = ((BaseActionEventDrop) bae).getPercentageVertical();

				processDropCopy(percX,percY);
			}
			else if (bae.getCommand().equals("pm_addsubtag")) {
				
				// params[0] is used as the tag to add, params[3] and params[4] as x and y for
				// paint areas; pm_addsubtag and pm_belowfirst both add as first child.
				String[] params = bae.getParams();
				String subTag = params[0]; 
				processAddSubTag(this, subTag, true, params[3], params[4],true);
			}
			else if (bae.getCommand().equals("pm_belowfirst")) {
				
				String[] params = bae.getParams();
				String subTag = params[0]; 
				processAddSubTag(this, subTag, true, params[3], params[4],true);
			}
			else if (bae.getCommand().equals("pm_belowlast")) {
				
				String[] params = bae.getParams();
				String subTag = params[0]; 
				processAddSubTag(this, subTag, false, params[3], params[4],true);
			}
			else if (bae.getCommand().equals("pm_asideinfront")) {
				
				String[] params = bae.getParams();
				String subTag = params[0]; 
				processAddSideTag(this, subTag, true);
			}
			else if (bae.getCommand().equals("pm_asidebehind")) {
				
				String[] params = bae.getParams();
				String subTag = params[0]; 
				processAddSideTag(this, subTag, false);
			}
			else if (bae.getCommand().equals("pm_exchange")) {
				
				String[] params = bae.getParams();
				String subTag = params[0]; 
				processExchange(this,subTag);
			}
			else if (bae.getCommand().startsWith("pm_WIDTH_")==true) {
				
				try {
					// The value is the command text after the prefix, so pm_WIDTH_50% sets "50%"
					// and pm_WIDTH_default clears the attribute.
					String width = bae.getCommand().substring("pm_WIDTH_".length());
					if ("default".equals(width)==true) {
						width = null;
					}
					// setAttribute ignores attributes the selected node does not have; any failure
					// here is swallowed.
					m_selectedNode.setAttribute("width", width);
					onPreview(null);
				} catch (Throwable t) {
				}
			}
			else if (bae.getCommand().startsWith("pm_HEIGHT_")==true) {
				
				try {
					String height = bae.getCommand().substring("pm_HEIGHT_".length());
					if ("default".equals(height)==true) {
						height = null;
					}
					m_selectedNode.setAttribute("height", height);
					onPreview(null);
				} catch (Throwable t) {
				}
			}
			else if (bae.getCommand().startsWith("pm_ROWDISTANCE_")==true) {
				
				try {
					String rowdistance = bae.getCommand().substring("pm_ROWDISTANCE_".length());
					if ("default".equals(rowdistance)==true) {
						rowdistance = null;
					}
					m_selectedNode.setAttribute("rowdistance", rowdistance);
					onPreview(null);
				} catch (Throwable t) {
				}
			}
			else if (bae.getCommand().startsWith("pm_SHOWALLSUBNODES")==true) {
				
				try {
					openAllSubnodes();
				} catch (Throwable t) {
				}
			}
			else if (bae.getCommand().startsWith("pm_CLOSEALLSUBNODES")==true) {
				
				try {
					closeAllSubnodes();
				} catch (Throwable t) {
				}
			}
			else if (bae.getCommand().startsWith("pm_OPENCOMPONENTREFERENCE")==true) {
				
				try {
					openComponentReference();
				} catch (Throwable t) {
				}
			}
			else {
				// Commands not handled here are passed to the tree item base class.
				super.processTREENDOEAction(ae);
			}
		}
		
		/**
		 * Copies the selection into the clipboard and pastes it onto this node; the originals stay
		 * where they are.
		 */
		private void processDropCopy(int percX, int percY) {
			
			copyControlNode();
			
			pasteControlNode(this,percX,percY,false);
			
		}
		
		/**
		 * Moves the selected nodes onto this node. Drops below one of the selected nodes or onto a
		 * selected node itself are refused, as is a selection spread over several parents.
		 */
		private void processDrop(int percX, int percY) {

			if (checkIfSelectionBelowSameParentNode()==false) {
				Statusbar.outputError("All nodes need to be located below one and the same parent component to perform this operation");
				return;
			}
			
			if (checkIfDropIntoOwnSelection(this)==true) {
				Statusbar.outputError("Invalid drop position (drop into own component)");
				return;
			}
			
			if (getSelected()==true) {
				Statusbar.outputError("Invalid drop position.");
				return;
			}
			
			/* this is a move ... move means copy + delete */
			boolean success = copyControlNode();
			// A move is copy, paste and delete; nothing is deleted when the paste fails, so a
			// failed move leaves the layout as it was.
			if (success==true) {
				// The selected nodes are captured before pasting because the paste replaces the
				// selection with the pasted copies.
				Set<ControlNode> selectedNodes = new HashSet();
				for (ControlNode cn:m_ctree.getSelectedItems()) {
					selectedNodes.add(cn);
				}
				success = pasteControlNode(this,percX,percY,false);
				if (success==true) {
					removeControlNodes(selectedNodes);
				}
				else {
					Statusbar.outputError("Placing the control(s) at target " + getTag() + " is not possible. Click right mouse button onto target to see options.");
				}
			}				
		}

		/**
		 * Turns repository control infos into nodes, puts them into the clipboard and pastes them
		 * onto this node; this replaces whatever the clipboard held.
		 */
		private void processDropReposControlInfo(int percX, int percY, ReposControlInfo... rcis) {
			
			List<ControlNode> cns = new ArrayList();
			for (ReposControlInfo rci:rcis) {
				ControlNode cn = transferReposControlInfoIntoControlNode(rci);
				cns.add(cn);
			}
			copyControlNode(cns.toArray(new ControlNode[cns.size()]));
			boolean success = pasteControlNode(this, percX, percY, false);
			if (success==false) {
				Statusbar.outputError("Placing the control(s) at target " + getTag() + " is not possible. Click right mouse button onto target to see options.");
			}
		}				

		/**
		 * Builds a detached node tree from a repository control info; status 2 marks it as a leaf
		 * until children are added.
		 */
		private ControlNode transferReposControlInfoIntoControlNode(ReposControlInfo rci) {
			int status = 2;
			ControlNode cn = new ControlNode(null, rci.getTagName(), status);
			for (ReposControlAttributeInfo ai:rci.getAttributes()) {
				// setAttribute only fills attributes the component defines, so attributes unknown
				// to it are dropped here.
				cn.setAttribute(ai.getName(), ai.getValue());
			}
			for (ReposControlInfo childRci:rci.getChildControls()) {
				ControlNode childNode = transferReposControlInfoIntoControlNode(childRci);
				cn.addSubNode(childNode, false);
			}
			return cn;
		}
		
		/**
		 * Drag payload of a tree row: the tag plus the "editorInternal" marker that
		 * processTREENDOEAction treats as a move within the editor.
		 */
		public String getDragSend() {
			return "cceditor_control:" + getTag() + ";" + "cceditor_control.content:" + "editorInternal";
		}
		String m_dropReceive = null;
		/**
		 * Builds once per node which drags this row accepts: the drop zone style plus a regex of
		 * the tags allowed beside or below it. The value is cached, so a later move of the node
		 * does not refresh it.
		 */
		public String getDropReceive() {
			if (m_dropReceive==null) {
				String dropZone = "verticalsplit";
				// Row body panes and repeats accept drops at their edges; all other tags use a
				// vertical split.
				if (getTagName().equals("rowbodypane") || getTagName().equals("repeat")) {
					dropZone="edges";
				}
				String parentTag = null;
				// The root has no parent; the failing cast or call is caught and the parent tag
				// stays null.
				try {
					ControlNode parentNode = (ControlNode) getParentNode();
					parentTag = parentNode.getTag();
				} catch (Throwable t) {
				}
				String regex = ControlArrangement.getAsidesBelowsAsRegex(getTag(), parentTag);
				// Colons inside the regex are escaped as \x3A, leaving raw colons only between the
				// parts of the receive string.
				regex = regex.replace(":", "\\x3A");
				m_dropReceive = "cceditor_control:" + dropZone + ":regex(" + regex + ")";
			}
			return m_dropReceive;
		}
		
		/**
		 * Depth-first search in pre-order, starting with this node itself; returns the first node
		 * whose tag equals tagName or null.
		 */
		public ControlNode findFirstControlNodeWithTagName(String tagName) {
			if (ValueManager.checkIfStringsAreEqual(m_tag, tagName)==true) {
				return this;
			}
			for (Object o:getChildNodes()) {
				ControlNode child = (ControlNode) o;
				ControlNode childResult = child.findFirstControlNodeWithTagName(tagName);
				if (childResult!=null) {
					return childResult;
				}
			}
			return null;
		}
		
		/**
		 * Depth-first search for an exact id match, unlike checkIfNodeFitsToId, which matches by
		 * suffix.
		 */
		public ControlNode findContainedControlNodeWithId(String id) {
			if (getId()!=null && getId().equals(id)==true) {
				return this;
			}
			for (int i=0; i<getChildNodes().size(); i++) {
				ControlNode child = (ControlNode) getChildNodes().get(i);
				ControlNode result = child.findContainedControlNodeWithId(id);
				if (result!=null) {
					return result;
				}
			}
			return null;
		}
		
		/**
		 * Deep copy without parent. The constructor's generated attribute rows are cleared first
		 * so the copy gets exactly the source's attributes in the source's order; ids are replaced
		 * by newly generated ones and all other raw values are copied as they are.
		 */
		public ControlNode createClone() {
			ControlNode result= new ControlNode(null, getTag(),getStatusInt());
			result.m_attributes.clear();
			result.m_attributesMap.clear();
			for (int i=0; i<m_attributes.size(); i++) {
				AttributeValue av = m_attributes.get(i);
				// Every clone, including each cloned child, gets a fresh id, so the copy can sit
				// next to the original.
				if ("id".equals(av.getAttribute())) {
					result.addAttributeValue("id",  getNewComponentId());
					continue;
				}
				result.addAttributeValue(av.getAttribute(), av.m_value);
			}
			for (int i=0; i<getChildNodes().size(); i++) {
				ControlNode cn = (ControlNode) getChildNodes().get(i);
				ControlNode ccn = cn.createClone();
				result.addSubNode(ccn, false);
			}
			return result;
		}
		
		/**
		 * Recomputes which attributes a macro or a style manages and which are mandatory. It runs
		 * after every attribute value change and on each selection.
		 */
		public void updateMandatories() {
			
			updateMacroAttributes();
			
			updateStyleAttributes();
			
			// Attributes of controls inside grid columns, headers and footers follow their own
			// mandatory rules, so the parent's tag is passed on.
			boolean belowGRIDCOL = false;
			if (getParentNode()!=null) {
				if (   ((ControlNode) getParentNode()).getTag().equals("t:gridcol")
					|| ((ControlNode) getParentNode()).getTag().equals("t:gridheader")
					|| ((ControlNode) getParentNode()).getTag().equals("t:gridfooter")
				   ) {
					belowGRIDCOL = true;
				}
			}
			
			// Marks the rows through their makeMandatory and related methods, which decide the
			// bold font and the mandatory paint.
			ControlAttributeUsage.updateMandatoryAttributes(getTag(),m_attributes, belowGRIDCOL);
		}
		
		/**
		 * Without a stylevariant attribute the style flags are left as they were.
		 */
		public void updateStyleAttributes() {

			AttributeValue styleAV = getStylevariantAV();
			
			if (styleAV==null) {
				return;
			}
			 
			// Each row is asked about with the current style variant value, which may be the
			// "(style)" placeholder or an abbreviated expression since getValue is used.
			for (AttributeValue av:m_attributes) {
				av.m_isManagedByStyle = m_projectInfo.checkIfAttributeIsManagedByStyle(getTag(), av.m_attribute, styleAV.getValue());
			}
		}
		
		
		/**
		 * Clears all macro flags and sets them again for the attributes the configured macro
		 * affects.
		 */
		public void updateMacroAttributes() {
			AttributeValue macroAV = getAttributemacroAV();
			
			/* reset all */
			for (int i=0; i<m_attributes.size(); i++) {
				m_attributes.get(i).m_isManagedByMacro = false;
			}
			
			/* flag all that are affected */
			try {
				// When there is no macro attribute or no macro is found, the exception is
				// swallowed and all flags stay cleared.
				String macroName = ValueManager.decodeMethodName(macroAV.m_value);
				IMacro macro = m_macroFactory.getMacro(macroName);
				for (int i=0; i<m_attributes.size(); i++) {
					String attribute = m_attributes.get(i).m_attribute;
					if (macro.checkIfAttributeIsAffected(attribute)==true) {
						m_attributes.get(i).m_isManagedByMacro = true;;
					}
				}
			} catch (Throwable t) {
			}
		}

		/**
		 * Orders paint area children by y, then x; an attribute that is missing or not a number
		 * counts as 10000, so such nodes come after placed ones. For (x 10, y 20) against (x 5, y
		 * 20) the y difference is 0 and 10 - 5 = 5 puts this node after.
		 */
		public int compareTo(Object o) {
			if (o instanceof ControlNode) {
				int thisX = ValueManager.decodeInt(getAttribute("x"), 10000);
				int thisY = ValueManager.decodeInt(getAttribute("y"), 10000);
				int oX = ValueManager.decodeInt(((ControlNode)o).getAttribute("x"), 10000);
				int oY = ValueManager.decodeInt(((ControlNode)o).getAttribute("y"), 10000);
				int result = thisY-oY;
				if (result==0) {
					result=thisX-oX;
				}
				return result;
			}
			return super.compareTo(o);
		}
		
		/**
		 * Checks whether the component has the attribute at all, whether or not it has a value.
		 */
		private boolean checkIfContainsAttribute(String attribute) {
			return m_attributesMap.containsKey(attribute);
		}
		
		/**
		 * Returns the display value from getValue, which may be "(macro)", "(style)" or an
		 * abbreviated page bean expression; use getRawValue on the row for the stored value.
		 */
		private String getAttribute(String attribute) {
			for (AttributeValue av:m_attributes) {
				if (av.getAttribute().equals(attribute)==true) {
					return av.getValue();
				}
			}
			return null;
		}
		
		public List<AttributeValue> getAttributes() {
			return m_attributes;
		}
		
		public Map<String,AttributeValue> getAttributesMap() {
			return m_attributesMap;
		}
		
		/**
		 * Linear search by name; returns null for attributes the node does not have.
		 */
		public AttributeValue getAttributeValue(String attribute) {
			for (AttributeValue av:m_attributes) {
				if (av.getAttribute().equals(attribute)==true) {
					return av;
				}
			}
			return null;
		}
		
		/**
		 * Unknown attributes are ignored; known ones go through setValue, which marks the layout
		 * as changed.
		 */
		public void setAttribute(String attribute, String value) {
			AttributeValue av = getAttributeValue(attribute);
			if (av!=null) {
				av.setValue(value);
			}
		}
		
		/**
		 * Lists "name: value" for each filled favorite attribute, one per line.
		 */
		public String getQuickInfo() {
			StringBuffer result = new StringBuffer();
			for (AttributeValue attribute:m_attributes) {
				if (attribute.getValue()!=null) {
					if (ControlFavoriteAttributes.checkIfAttributeIsFavorite(null, m_tag, attribute.getAttribute(),attribute.getRawValue())==true) {
						if (result.length()!=0) {
							result.append("\r\n");
						}
						result.append(attribute.getAttribute() + ": " + attribute.getValue());
					}
				}
			}
			return result.toString();
		}
		
		/**
		 * Adds this node and all its descendants in pre-order.
		 */
		private void dumpIntoList(List<ControlNode> list) {
			list.add(this);
			for (Object o:getChildNodes()) {
				((ControlNode) o).dumpIntoList(list);
			}
		}
		
		/**
		 * Opens this node and every descendant that has children; leaves are left unchanged.
		 */
		private void openAllSubnodes() {
			
			if (getStatusInt()==1) {
				setStatus(0);
			}
			
			for (Object o:getChildNodes()) {
				((ControlNode) o).openAllSubnodes();
			}
		}
		
		/**
		 * Closes this node and every descendant that has children.
		 */
		private void closeAllSubnodes() {
			
			if (getStatusInt()==0) {
				setStatus(1);
			}
			for (Object o:getChildNodes()) {
				((ControlNode) o).closeAllSubnodes();
			}
		}
		
		private void openComponentReference() {
			
			m_tools.getProjectBean().openComponentReference(getTag());
			
		}
		
		/**
		 * Same pre-order collection as dumpIntoList, available outside the class.
		 */
		public void exportToList(List<ControlNode> allNodes) {
			allNodes.add(this);
			for (Object child:getChildNodes()) {
				((ControlNode) child).exportToList(allNodes);
			}
		}
		
		/**
		 * True when the tag or any non-blank attribute value matches the lower-cased search text.
		 */
		public boolean checkIfControlMatchesText(String lowerCaseText) {
			
			if (ValueManager.checkIfStringContainsTokenizedSearchString(getTag(),lowerCaseText)==true) {
				return true;
			}
			
			for (AttributeValue av:m_attributes) {
				String s = av.getValue();
				if (s==null || s.trim().length()==0) {
					continue;
				}
				// Values are compared in their full expression form, so a search finds page bean
				// expressions whether or not they are shown abbreviated.
				s = updatePageBeanExpressionToRaw(s);
				String lc = ValueManager.toLowerCaseId(s);
				// Only values that contain the whole search text reach the tokenized check.
				if (lc.contains(lowerCaseText)==false) {
					continue;
				}
				if (ValueManager.checkIfStringContainsTokenizedSearchString(lc, lowerCaseText)==true) {
					return true;
				}
			}
			
			return false;
		}
		
		/**
		 * Tags of all ancestors, nearest parent first, up to the root.
		 */
		private List<String> getParentTagNames() {
			List<String> result = new ArrayList();
			ControlNode currentParent = (ControlNode) getParentNode();
			while(currentParent!=null) {
				result.add(currentParent.getTag());
				currentParent = (ControlNode) currentParent.getParentNode();
			}
			return result;
		}

    }
	
	/**
	 * Tree of the layout; prepare replaces its root with t:page, t:httable or t:ui5page depending
	 * on the page type.
	 */
	ControlTree		m_ctree = new ControlTree(new ControlNode(null, "t:page", 0));
	
	/**
	 * Node selected last through onRowSelect; the attribute list, popup menu, toolbar and several
	 * actions work on it.
	 */
	ControlNode		m_selectedNode = null;
	
	/**
	 * Macros of the project; prepare creates it and reactOnReload refreshes it.
	 */
	MacroFactory	m_macroFactory;	

	/**
	 * One attribute row of a node, shown in the attribute grid. It normalises values on write,
	 * shows placeholders for macro or style managed attributes, opens value helps, and receives
	 * long text editor callbacks.
	 */
	public class AttributeValue
		extends AttributeValueBase
		implements
		ITagAttributeInstance,
		LongTextEditor.ILongTextEditorCallback,
		ModalPopup.IModalPopupListener {
		
		/**
		 * Set by updateMacroAttributes; when true and the value is empty, getValue shows
		 * "(macro)".
		 */
		boolean m_isManagedByMacro;
		/**
		 * Set by updateStyleAttributes; when true and the value is empty, getValue shows
		 * "(style)".
		 */
		boolean m_isManagedByStyle;
		/**
		 * Paint and font marking set by makeMandatory; null when the attribute is not mandatory.
		 */
		String 	m_bgpaint;
		String	m_font;
		ControlNode m_owner;
		String m_dropInfo;
		/**
		 * Long text editor popup; set when it opens and cleared by each of its close callbacks.
		 */
		ModalPopup i_popup;
		/**
		 * These flags are set through makeFixAttribute and makeEpxressionAttribute and add markers
		 * in getBgpaint.
		 */
		boolean i_isFixAttribute = false;
		boolean i_isExpressionAttribute = false;
		boolean i_isCCDefaultAttribute = false;
		/**
		 * Row background chosen by findBackground from the attribute name.
		 */
		String i_background;
		
		public AttributeValue(ControlNode owner) {
			m_owner = owner;
		}

		public void setDropInfo(String value) {
			m_dropInfo = value;
		}
		
		public String getDropInfo() {
			return m_dropInfo;
		}
		
		/**
		 * Besides the name, records whether it is a default attribute of the component framework
		 * and picks the background.
		 */
		public void setAttribute(String value) {
			super.setAttribute(value);
			if (ComponentRepository.checkIfAttributeIsCCDefault(value)) {
				i_isCCDefaultAttribute = true;
			}
			findBackground();
		}
		
		/**
		 * Parameter attributes and most binding attributes get their own backgrounds, with the
		 * same strings as BACKGROUND_PARAM and BACKGROUND_BINDING; adapter and valid values
		 * bindings keep the default one.
		 */
		private void findBackground() {
			if (   ATT_pagebeaninitdata.equals(getAttribute())
				|| ATT_configparams.equals(getAttribute())) {
				i_background = "#a6986c"; 
			}
			else if (   getAttribute().contains("binding") 
					 && ATT_ADAPTERBINDING.equals(getAttribute())==false
					 && ATT_validvaluesbinding.equals(getAttribute())==false
					) {
				i_background = "#85784e";
			}
			else {
				i_background = "#FFFFFF20";
			}
		}
		
		public String getBackground() {
			return i_background;
		}
		
		/**
		 * Default attributes of the framework are shown in their own foreground colour.
		 */
		public String getForeground() {
			if (i_isCCDefaultAttribute == true) {
				return "#44ced0";
			}
			return null;
		}
		
		/**
		 * Writes with content change, which marks the layout as changed.
		 */
		public void setValue(String value) {
			setValue(value, true);
		}
		
		/**
		 * Stores a value after normalising it and, when asked, marks the layout as changed; each
		 * stored change then recalculates the owner's macro, style and mandatory flags.
		 */
		public void setValue(String value, boolean withContentChanged) {
			if (value==null && m_value==null) {
				return;
			}
			// Clearing a non-empty value is a real change and continues to the store.
			if (value==null) {
				m_value=null;
			}
			if (value!=null && value.equals(m_value)==true) {
				return;
			}
			// Empty text is stored as null, and the equality check above runs before this step, so
			// setting "" on an unset attribute still marks the layout as changed.
			if ("".equals(value)) {
				value = null;
			}
			
			/* after all clean up the value from special hidden strings */
			if ("(macro)".equals(value)) {
				// The placeholders from getValue are mapped back to null, so a grid that writes
				// the shown placeholder back does not store it.
				value = null;
			}
			if ("(style)".equals(value)) {
				value = null;
			}
			
			// With abbreviation on, "#{pb:name}" is expanded to the full form, for example
			// "#{d.OrdersUI.name}" when the dispatcher is d and the bean position OrdersUI.
			value = updatePageBeanExpressionToRaw(value);

			m_value=value;
			if (withContentChanged == true) {
				contentChanged();
			}
			
			/* recalculate macro, style and mandatory information of the owner */
			m_owner.updateMandatories();
		}

      /**
       * Display form of the value: a placeholder for an empty managed attribute, otherwise the raw
       * value with page bean expressions abbreviated when that option is on.
       */
      public String getValue()
      {
        if (m_isManagedByMacro && (m_value == null || m_value.equals("")))
          return "(macro)";
        if (m_isManagedByStyle && (m_value == null || m_value.equals("")))
          return "(style)";
        String value = m_value;
        value = updatePageBeanExpressionFromRaw(value);
        return value;
      }

      /**
       * The value as stored, without placeholders or abbreviation.
       */
      public String getRawValue()
      {
        return m_value;
      }

      /**
       * Handles events of the value field: a value help opens the editor named by the attribute
       * info's popup type, a drop of an "expression:" drag sets that expression, and popup menu
       * items open the long text editor or style value selection.
       */
      public void onValueAction(ActionEvent ae)
      {

        if (ae instanceof BaseActionEventValueHelp)
        {
          // The attribute info comes from the owner's tag and this attribute's name; without one
          // there is no value help.
          ControlAttributeInfo.AttributeInfo ai = ControlAttributeInfo.getAttibuteInfo(m_owner.getTag(), m_attribute);
          if (ai == null)
          {
            Statusbar.outputMessage("No value help avaiable for this attribute.");
          }
          else if (ai.getPopup() == null)
          {
            // Attributes without a popup type get the list of their valid values.
            openDefaultAttributeValue(ai);
          }
          else if (ai.getPopup().equals("imagefile"))
          {
            // Image selection closes its popup and then stores the chosen path through setValue.
            final EditorImage ei = new EditorImage();
            ei.prepare(m_projectInfo, null, new EditorImage.IListener()
            {
              public void reactOnImageSelected(String imagePath)
              {
                ei.close();
                closePopup(ei);
                setValue(imagePath);
              }
            });
            ModelessPopup p = openModelessPopup(ei, "", 500, 500, new ModelessPopup.IModelessPopupListener()
            {
              public void reactOnPopupClosedByUser()
              {
                ei.close();
                closePopup(ei);
              }
            });
            p.setUndecorated(true);
            p.setCloseonclickoutside(true);
          }
          else if (ai.getPopup().equals("file"))
          {
            // Only one server file browser can be open per editor, because the popup is held in
            // m_serverFileBrowserPopup, which the selection and close callbacks clear.
            ServerFileBrowser sfb = new ServerFileBrowser();
            sfb.prepare(m_projectInfo.getWebcontentdirectory(), ai.getText(), new ServerFileBrowser.IListener()
            {
              public void reactOnSelection(File file)
              {
                // The chosen file is made relative to the web content directory by cutting that
                // directory's absolute path: with /p/web as web content, /p/web/images/a.png
                // becomes /images/a.png before it is made a valid file name.
                String prefix = new File(m_projectInfo.getWebcontentdirectory()).getAbsolutePath();
                m_value = file.getAbsolutePath();
                m_value = m_value.substring(prefix.length(), m_value.length());
                setValue(ValueManager.encodeIntoValidFileName(m_value, false));
                if (m_serverFileBrowserPopup == null)
                  return;
                m_serverFileBrowserPopup.close();
                m_serverFileBrowserPopup = null;
              }

              public void reactOnNavigation(File file)
              {
              }
            });
            m_serverFileBrowserPopup = openModelessPopup(sfb, "", 300, 400, null);
            m_serverFileBrowserPopup.setPopupListener(new ModelessPopup.IModelessPopupListener()
            {
              public void reactOnPopupClosedByUser()
              {
                if (m_serverFileBrowserPopup == null)
                  return;
                m_serverFileBrowserPopup.close();
                m_serverFileBrowserPopup = null;
              }
            });
            m_serverFileBrowserPopup.setCloseonclickoutside(true);
            m_serverFileBrowserPopup.setUndecorated(true);
          }
          else if (ai.getPopup().equals("bgpaint"))
          {
            // The editors for bgpaint, font, border, padding, shadow and colour all follow one
            // pattern: a modal popup, closed by the user or after the take-over callback has
            // stored the new value.
            final EditorBgpaint eb = new EditorBgpaint();
            final ModalPopup popup = openModalPopup(eb, "Bgpaint Editor", 0, 0, null);
            popup.setPopupListener(new ModalPopup.IModalPopupListener()
            {
              public void reactOnPopupClosedByUser()
              {
                popup.close();
              }
            });
            // The editor starts from the raw stored value, not the display value.
            eb.prepare(m_value, new EditorBgpaint.IListener()
            {

              public void reactOnTakeOver(String bgpaint)
              {
                setValue(bgpaint);
                popup.close();
              }
            }, m_projectInfo, ai.getText());
          }
          else if (ai.getPopup().equals("font"))
          {
            final EditorFont ef = new EditorFont();
            final ModalPopup popup = openModalPopup(ef, "Font Editor", 0, 0, null);
            popup.setPopupListener(new ModalPopup.IModalPopupListener()
            {
              public void reactOnPopupClosedByUser()
              {
                popup.close();
              }
            });
            ef.prepare(m_value, new EditorFont.IListener()
            {

              public void reactOnTakeOver(String bgpaint)
              {
                setValue(bgpaint);
                popup.close();
              }
            }, ai.getText());
          }
          else if (ai.getPopup().equals("border"))
          {
            final EditorBorder eb = new EditorBorder();
            final ModalPopup popup = openModalPopup(eb, "Border Editor", 0, 0, null);
            popup.setPopupListener(new ModalPopup.IModalPopupListener()
            {
              public void reactOnPopupClosedByUser()
              {
                popup.close();
              }
            });
            eb.prepare(m_value, new EditorBorder.IListener()
            {

              public void reactOnTakeOver(String bgpaint)
              {
                setValue(bgpaint);
                popup.close();
              }
            }, ai.getText());
          }
          else if (ai.getPopup().equals("padding"))
          {
            final EditorPadding ep = new EditorPadding();
            final ModalPopup popup = openModalPopup(ep, "Padding Editor", 0, 0, null);
            popup.setPopupListener(new ModalPopup.IModalPopupListener()
            {
              public void reactOnPopupClosedByUser()
              {
                popup.close();
              }
            });
            ep.prepare(m_value, new EditorPadding.IListener()
            {

              public void reactOnTakeOver(String padding)
              {
                setValue(padding);
                popup.close();
              }
            }, ai.getText());
          }
          else if (ai.getPopup().equals("shadow"))
          {
            final EditorShadow ep = new EditorShadow();
            final ModalPopup popup = openModalPopup(ep, "Shadow Editor", 0, 0, null);
            popup.setPopupListener(new ModalPopup.IModalPopupListener()
            {
              public void reactOnPopupClosedByUser()
              {
                popup.close();
              }
            });
            ep.prepare(m_value, new EditorShadow.IListener()
            {

              public void reactOnTakeOver(String shadow)
              {
                setValue(shadow);
                popup.close();
              }
            }, ai.getText());
          }
          else if (ai.getPopup().equals("color"))
          {
            final EditorColor ec = new EditorColor();
            final ModalPopup popup = openModalPopup(ec, "Color Editor", 0, 0, null);
            popup.setPopupListener(new ModalPopup.IModalPopupListener()
            {
              public void reactOnPopupClosedByUser()
              {
                popup.close();
              }
            });
            ec.prepare(m_value, new EditorColor.IListener()
            {

              public void reactOnTakeOver(String color)
              {
                setValue(color);
                popup.close();
              }
            }, ai.getText());
          }
          else if (ai.getPopup().equals("awesomefonthexcode"))
          {
            final EditorFontAwesomeHexcode ef = new EditorFontAwesomeHexcode();
            ef.prepare(m_value, new EditorFontAwesomeHexcode.IListener()
            {
              public void reactOnOK(String hexcode)
              {
                m_value = hexcode;
                closePopup(ef);
              }
            });
            ModelessPopup popup = openModelessPopup(ef, "Awesome Font Hexcode Selection", 0, 0, null);
            popup.setPopupListener(new ModelessPopup.IModelessPopupListener()
            {
              public void reactOnPopupClosedByUser()
              {
                closePopup(ef);
              }
            });
            popup.setUndecorated(true);
            popup.setCloseonclickoutside(true);
          }
          else if (ai.getPopup().equals("pagebeanclass"))
          {
            // Lists the page bean classes found through the project class loaders; the chosen
            // class name is stored through setValue.
            IdTextSelection idts = IdTextSelection.createInstanceWithExplanation(ai.getText());
            List<String> classes = PageBeanComponentRepositoryDT.readPageBeanClasses(m_tools.getCurrentProjectClassLoader(),
                m_projectInfo.getCurrentDesignTimeIndependentClassLoader());
            for (String cl : classes)
            {
              idts.addLine(cl, cl);
            }
            idts.setCallBack(new ISetId()
            {
              public void setId(String id)
              {
                setValue(id);
              }
            });
            idts.setRenderIdColumn(false);
          }
          else if (ai.getPopup().equals("pagebeaninitdata"))
          {
            // Init data needs the page bean class attribute on the same node; without it or
            // without a readable config nothing opens.
            String className = m_owner.getAttribute("pagebeanclass");
            if (className != null)
            {
              PageBeanConfig pbc = PageBeanComponentRepositoryDT.readPageBeanConfig(m_tools.getCurrentProjectClassLoader(),
                  m_projectInfo.getCurrentDesignTimeIndependentClassLoader(), className);
              if (pbc != null)
              {
                List<String> attributeNames = new ArrayList<String>();
                for (PageBeanConfigParam p : pbc.getParams())
                {
                  attributeNames.add(p.getName());
                }
                // The complex value editor offers one field per configured parameter and starts
                // from the current display value.
                final ROWComplexValueEditor e = new ROWComplexValueEditor();
                e.setWithButtons(true);
                e.setBorder("#808080");
                e.setPadding("10");
                e.prepare(attributeNames, getValue(), new ComplexValueEditor.IListener()
                {
                  public void reactOnOK()
                  {
                    setValue(e.getComplexValue());
                    closePopup(e);
                  }

                  public void reactOnCancel()
                  {
                    closePopup(e);
                  }

                });
                ModelessPopup popup = openModelessPopup(e, "", 0, 0, new ModelessPopup.IModelessPopupListener()
                {
                  public void reactOnPopupClosedByUser()
                  {
                    closePopup(e);
                  }
                });
                popup.setUndecorated(true);
                popup.setCloseonclickoutside(true);
              }
            }
          }
          else if (ai.getPopup().equals("configtype"))
          {
            try
            {
              // The config types come from the page bean class of the parent node; any failure on
              // the way, such as a missing parent or config, falls back to the valid values list.
              ControlNode parent = (ControlNode) m_owner.getParentNode();
              String className = parent.getAttribute("pagebeanclass");
              PageBeanConfig pbc = PageBeanComponentRepositoryDT.readPageBeanConfig(m_tools.getCurrentProjectClassLoader(),
                  m_projectInfo.getCurrentDesignTimeIndependentClassLoader(), className);
              IdTextSelection idts = IdTextSelection.createInstanceWithExplanation(ai.getText());
              for (PageBeanConfigSubItem subItem : pbc.getSubItems())
              {
                idts.addLine(subItem.getConfigtype(), subItem.getConfigtype());
              }
              idts.setCallBack(new ISetId()
              {
                public void setId(String id)
                {
                  m_value = id;
                }
              });
            }
            catch (Throwable t)
            {
              openDefaultAttributeValue(ai);
            }
          }
          else if (ai.getPopup().equals("configparams"))
          {
            try
            {
              String configType = m_owner.getAttribute(ICCComponentProperties.ATT_configtype);
              ControlNode parent = (ControlNode) m_owner.getParentNode();
              String className = parent.getAttribute(ICCComponentProperties.ATT_pagebeanclass);
              PageBeanConfig pbc = PageBeanComponentRepositoryDT.readPageBeanConfig(m_tools.getCurrentProjectClassLoader(),
                  m_projectInfo.getCurrentDesignTimeIndependentClassLoader(), className);
              // The config params are those of the sub item whose config type equals this node's
              // config type; when none matches, the failure is caught and the valid values list is
              // shown instead.
              PageBeanConfigSubItem thisSubItem = null;
              for (PageBeanConfigSubItem subItem : pbc.getSubItems())
              {
                if (configType.equals(subItem.getConfigtype()))
                {
                  thisSubItem = subItem;
                  break;
                }
              }
              List<String> attributeNames = new ArrayList<String>();
              for (PageBeanConfigParam p : thisSubItem.getParams())
              {
                attributeNames.add(p.getName());
              }
              final ROWComplexValueEditor e = new ROWComplexValueEditor();
              e.setWithButtons(true);
              e.setBorder("#808080");
              e.setPadding("10");
              e.prepare(attributeNames, getValue(), new ComplexValueEditor.IListener()
              {
                public void reactOnOK()
                {
                  setValue(e.getComplexValue());
                  closePopup(e);
                }

                public void reactOnCancel()
                {
                  closePopup(e);
                }

              });
              ModelessPopup popup = openModelessPopup(e, "", 0, 0, new ModelessPopup.IModelessPopupListener()
              {
                public void reactOnPopupClosedByUser()
                {
                  closePopup(e);
                }
              });
              popup.setUndecorated(true);
              popup.setCloseonclickoutside(true);
            }
            catch (Throwable t)
            {
              openDefaultAttributeValue(ai);
            }
          }
          else if (ai.getPopup().equals("styleseq"))
          {
            // Style class names are sorted alphabetically, and the selection shows a filter field.
            IdTextSelection idts = IdTextSelection.createInstanceWithExplanation(ai.getText());
            Set<String> scnSet = StyleLogic.readStyleClassNamesForUserSelection(m_projectInfo, m_styleName);
            List<String> scnList = new ArrayList<>(scnSet);
            Collections.sort(scnList);
            for (String scn : scnList)
            {
              idts.addLine(scn, scn);
            }
            idts.setCallBack(new ISetId()
            {
              public void setId(String id)
              {
                m_value = id;
              }
            });
            idts.setRenderIdColumn(false);
            idts.setRenderFilterText(true);
          }
        }
        else if (ae instanceof BaseActionEventDrop)
        {
          // Only drags whose info starts with "expression:" are taken; other drops are ignored.
          String dropInfo = ((BaseActionEventDrop) ae).getDragInfo();
          if (dropInfo.startsWith("expression:"))
          {
            setValue(dropInfo.substring("expression:".length()));
          }
        }
        else if (ae instanceof BaseActionEventPopupMenuItem)
        {
          BaseActionEventPopupMenuItem e = (BaseActionEventPopupMenuItem) ae;
          if ("longtextedit".equals(e.getCommand()))
          {
            // The long text editor runs as a popup page with this row as both popup listener and
            // editor callback; i_popup must stay set until one of the callbacks closes it.
            i_popup = getWorkpage().createModalPopupInWorkpageContext();
            i_popup.open("/editor/longtexteditor.jsp", "Long text editor", 600, 300, this);
            LongTextEditor lte = (LongTextEditor) getOwningDispatcher().getDispatchedBean(LongTextEditor.class);
            lte.prepare(m_value, this);
          }
          else if ("stylevalueselection".equals(e.getCommand()))
          {
            final StyleValueSelectionUI sui = new StyleValueSelectionUI();
            sui.prepare(m_projectInfo, new StyleValueSelectionUI.IListener()
            {

              public void reactOnStyleValueSelected(StyleManager.StyleValue sv)
              {
                // The chosen style value is stored as an expression of the form
                // #{ccstylevalue['name']}.
                setValue("#{ccstylevalue['" + sv.getName() + "']}");
                closePopup(sui);
              }
            });
            ModelessPopup p = openModelessPopup(sui, "Select style value", 600, 600, new DefaultModelessPopupListener(Editor.this, sui));
            p.setCloseonclickoutside(true);
          }

        }
      }

      /**
       * Offers the attribute's valid values with their texts; choosing an id stores it through
       * setValue.
       */
      private void openDefaultAttributeValue(ControlAttributeInfo.AttributeInfo ai)
      {
        IdTextSelection idts = IdTextSelection.createInstanceWithExplanation(ai.getText());
        for (int i = 0; i < ai.getValidValues().size(); i++)
        {
          ControlAttributeInfo.ValidValue vv = ai.getValidValues().get(i);
          idts.addLine(vv.getValue(), vv.getText());
        }
        idts.setCallBack(new ISetId()
        {
          public void setId(String id)
          {
            // Lines with the ids "-----" and "..." are not taken over as values.
            if ("-----".equals(id))
              return;
            if ("...".equals(id))
              return;
            setValue(id);
          }
        });
      }

      /**
       * Appends a marker for fixed and expression attributes to the paint. When no mandatory paint
       * is set the result starts with ";", for example
       * ";write(100%-22,50%,FIX,9,#00000040,rightmiddle)".
       */
      public String getBgpaint()
      {
        String result = m_bgpaint;
        if (i_isFixAttribute)
        {
          if (result == null)
            result = "";
          result = result + ";write(100%-22,50%,FIX,9,#00000040,rightmiddle)";
        }

        if (i_isExpressionAttribute)
        {
          if (result == null)
            result = "";
          result = result + ";write(100%-22,50%,#{...},9,#00000040,rightmiddle)";
        }
        return result;

      }

      /**
       * Same paint plus a one-pixel line across the top of the row.
       */
      public String getBgpaintAL()
      {
        String result = getBgpaint();
        if (result == null)
        {
          result = "rectangle(0,0,100%,1,#C0C0C0)";
        }
        else
        {
          result = result + ";rectangle(0,0,100%,1,#C0C0C0)";
        }
        return result;
      }

      public String getFont()
      {
        return m_font;
      }

      /**
       * Marks or unmarks the row as mandatory through paint and bold font.
       */
      public void makeMandatory(boolean mandatory)
      {
        // Width and height of controls inside a grid column are never marked mandatory.
        if (mandatory && m_owner.getParentNode() != null && ((ControlNode) m_owner.getParentNode()).getTag().equals("t:gridcol"))
        {
          if (m_attribute.equals("width"))
            mandatory = false;
          else if (m_attribute.equals("height"))
            mandatory = false;
        }
        if (mandatory)
        {
          m_bgpaint = "mandatory()";
          m_font = "weight:bold";
        }
        else
        {
          m_bgpaint = null;
          m_font = null;
        }
      }

      public void makeEpxressionAttribute(boolean value)
      {
        i_isExpressionAttribute = value;
      }

      public void makeFixAttribute(boolean value)
      {
        i_isFixAttribute = value;
      }

      /**
       * Leaves the value unchanged and closes the long text popup.
       */
      public void reactOnCancel(String text)
      {
        i_popup.close();
        i_popup = null;
      }

      /**
       * Stores the edited text before closing the popup.
       */
      public void reactOnOK(String text)
      {
        setValue(text);
        i_popup.close();
        i_popup = null;
      }

      /**
       * Takes the text over first, so the save that follows writes it.
       */
      public void reactOnOKAndSave(String text)
      {
        reactOnOK(text);
        onSave(null);
      }

      /**
       * Closing the popup directly discards the edit, like cancel.
       */
      public void reactOnPopupClosedByUser()
      {
        i_popup.close();
        i_popup = null;
      }		
	}

    /**
     * Style passed to previews and runs; the constructor picks a client default and prepare
     * replaces it with the project style.
     */
    String m_styleName = "default";

    /**
     * Open server file browser of an attribute value help, or null.
     */
    ModelessPopup m_serverFileBrowserPopup;

  static int DIR_LEFT = 0;
  static int DIR_RIGHT = 1;
  static int DIR_TOP = 2;
  static int DIR_BOTTOM = 3;
  
  /**
   * Tree binding for the control grid that also computes a width for the tree column.
   */
  public static class ControlTree
    extends FIXGRIDTreeBinding<ControlNode>
  {
    public ControlTree() {}
    
    public ControlTree(boolean changeIndexIsSupported)
    {
      super(changeIndexIsSupported);
    }
    
    public ControlTree(FIXGRIDTreeItem rootNode, boolean changeIndexIsSupported)
    {
      super(rootNode, changeIndexIsSupported);
    }
    
    public ControlTree(FIXGRIDTreeItem rootNode)
    {
      super(rootNode);
    }
    
    /**
     * Width passed to the tree column; renderingBegins recomputes it before each render.
     */
    String i_nodeSize = "100%";
    
    public String getNodeSize()
    {
      return i_nodeSize;
    }
    
    // Estimates the width of the tree column from node level and text length.
    public void renderingBegins()
    {
      super.renderingBegins();
      List<ControlNode> nodes = getRows();
      int max = 10;
      for (ControlNode node : nodes)
      {
        // A node at level 2 with a 10-character label needs 25 + 2 * 20 + 10 * 6 = 125, and the
        // widest node decides; the value never drops below 10.
        int nodeWidth = 25 + node.getLevelInt() * 20 + node.getText().length() * 6;
        if (nodeWidth > max) {
          max = nodeWidth;
        }
      }
      // Gives the column 100% with the computed width after the semicolon, for example "100%;125".
      i_nodeSize = ("100%;" + max);
    }
  }
  
  private static final String CONTENT_END = "<!-- ========== CONTENT END ========== -->";
  private static final String CONTENT_BEGIN = "<!-- ========== CONTENT BEGIN ========== -->";
  private static final String CONTENT_GENERATIONTEMPLATE = "<!-- ========== GENERATIONTEMPLATE @ ========== -->";
  private static final String TEXT_MACRO = "(macro)";
  private static final String TEXT_STYLE = "(style)";
  private static final String CMD_SEARCH = "pm_search";
  private static final String CMD_SAVE = "pm_save";
  private static final String CMD_PREVIEW = "pm_preview";
  private static final String CMD_REMOVE = "pm_remove";
  private static final String CMD_ADDSUBTAG = "pm_addsubtag";
  private static final String CMD_ONEUP = "pm_oneup";
  private static final String CMD_ONEDOWN = "pm_onedown";
  private static final String CMD_BELOWFIRST = "pm_belowfirst";
  private static final String CMD_BELOWLAST = "pm_belowlast";
  private static final String CMD_ASIDEINFRONT = "pm_asideinfront";
  private static final String CMD_ASIDEBEHIND = "pm_asidebehind";
  private static final String CMD_COPY = "pm_copy";
  private static final String CMD_PASTE = "pm_paste";
  private static final String CMD_CUT = "pm_cut";
  private static final String CMD_EXCHANGE = "pm_exchange";
  private static final String CMD_PREFIX_WIDTH = "pm_WIDTH_";
  private static final String CMD_PREFIX_HEIGHT = "pm_HEIGHT_";
  private static final String CMD_PREFIX_ROWDISTANCE = "pm_ROWDISTANCE_";
  private static final String CMD_SHOWALLSUBNODES = "pm_SHOWALLSUBNODES";
  private static final String CMD_CLOSEALLSUBNODES = "pm_CLOSEALLSUBNODES";
  private static final String CMD_OPENCOMPONENTREFERENCE = "pm_OPENCOMPONENTREFERENCE";
  /**
   * Preset preview backgrounds; onBgpaint0 to onBgpaint9 pick the entry with the same index, and
   * onBgpaintProject returns to the project setting.
   */
  private static final String[] BGPAINTS = { "rectangle(0,0,100%,100%,#FFFFFF)", "rectangle(0,0,100%,100%,#C0C0C0)",
    "rectangle(0,0,100%,100%,#FFFFFF,#C0C0C0,vertical)", "rectangle(0,0,100%,100%,#F0F0F0,#B0B0B0,vertical)",
    "rectangle(0,0,100%,100%,#808F80,#202f28,vertical);image(100%-600,16,440,54,/images/pictures/texture.png,lefttop);grid(75,#FFFFFF0a)",
    "rectangle(0,0,100%,100%,#8F8080,#1f1010,vertical);image(100%-600,16,440,54,/images/pictures/texture.png,lefttop);grid(75,#FFFFFF0a)",
    "rectangle(0,0,100%,100%,#80808F,#10101F,vertical);image(100%-600,16,440,54,/images/pictures/texture.png,lefttop);grid(75,#FFFFFF0a)",
    "rectangle(0,0,100%,100%,#808080,#303030,vertical);image(100%-600,16,440,54,/images/pictures/texture.png,lefttop);grid(75,#FFFFFF0a)",
    "rectangle(0,0,100%,100%,#607060,#203020,vertical)", "rectangle(0,0,100%,100%,#606070,#202030,vertical)" };
  /**
   * Attribute list modes used by setSelectedNode: favourites only, all attributes, or all
   * attributes with the filled ones first.
   */
  public static final int ATTRIBUTEMODE_FAVORTIES = 0;
  public static final int ATTRIBUTEMODE_ALL = 1;
  public static final int ATTRIBUTEMODE_FILLED = 2;
  /**
   * Page types set by prepare from the page text; they decide the tree root, the template, the
   * preview URL and where the preview renders.
   */
  public static final int PAGETYPE_RICH = 0;
  public static final int PAGETYPE_HTML = 1;
  public static final int PAGETYPE_UI5 = 2;
  public static final String BACKGROUND_PARAM = "#a6986c";
  public static final String BACKGROUND_BINDING = "#85784e";
  
  /**
   * Row type of the problem list; it adds no fields.
   */
  public class Problem
    extends FIXGRIDItem {}
  
  /**
   * SAX handler that turns page XML into ControlNodes below the node on top of m_nodeStack.
   * Callers push the parent before parsing: the tree root when loading, a throwaway node when
   * pasting.
   */
  public class JspParser
    extends DefaultHandler
  {
    /**
     * Open elements, top of stack is the parent of the next element; wrapper tags are never
     * pushed.
     */
    Stack<FIXGRIDTreeItem> m_nodeStack = new Stack();
    
    public void startElement(String uri, String localName, String name, Attributes attributes)
      throws SAXException
    {
      try
      {
        // Wrapper tags are skipped here and in endElement alike, so pushes and pops stay balanced
        // and the wrapper's children attach to the enclosing node.
        if (checkIfToIgnore(name)) {
          return;
        }
        // The parent node of a new element is found on the stack, and the new node is attached to
        // it by the constructor.
        FIXGRIDTreeItem parentNode = m_nodeStack.lastElement();
        ControlNode newNode = new ControlNode(parentNode);
        // The root, whose level is below 0, becomes 0 and every other parent 1; buildCtreeFromXML
        // later opens all nodes through openAllNodes.
        if (parentNode.getLevelInt() < 0) {
          parentNode.setStatus(0);
        } else {
          parentNode.setStatus(1);
        }
        // A new node is a leaf until a child arrives; it gets the file's id rather than a
        // generated one, and assignUniqueIds fills missing ids when XML is built.
        newNode.setStatus(2);
        newNode.setTag(name);
        // Known prefixes get the full attribute set of the component, filled from the file in the
        // component's order.
        if (ComponentRepository.getDesignTimeInstance(newNode.getTagPrefix()) != null)
        {
          newNode.prepareAttributes();
          // Each value set here marks the layout as changed; the callers reset that flag
          // afterwards.
          Iterator<AttributeValue> attrs = newNode.m_attributes.iterator();
          int counter = 0;
          Set<String> passedAttributes = new HashSet();
          while (attrs.hasNext())
          {
            AttributeValue av = attrs.next();
            String attribute = av.getAttribute();
            String value = attributes.getValue(attribute);
            if (value != null)
            {
              passedAttributes.add(attribute);
              av.setValue(value);
              counter++;
            }
          }
          // Attributes unknown to the component definition are added as well
          if (counter < attributes.getLength())
          {
            // Attributes in the file that the component does not define are appended in file
            // order. With five attributes in the file of which three are known, counter is 3,
            // below 5, and the loop adds the other two.
            for (int i = 0; i < attributes.getLength(); i++)
            {
              String attribute = attributes.getQName(i);
              if (!passedAttributes.contains(attribute))
              {
                String value = attributes.getValue(i);
                newNode.addAttributeValue(attribute, value);
              }
            }
          }
        }
        else
        {
          // Unknown prefixes keep exactly the file's attributes in file order, so their id need
          // not come first.
          for (int i = 0; i < attributes.getLength(); i++) {
            newNode.addAttributeValue(attributes.getQName(i), attributes.getValue(i));
          }
        }
        m_nodeStack.push(newNode);
      }
      catch (Throwable t)
      {
        // Any failure is logged and rethrown as an Error, which ends the parse.
        CLog.L.log(CLog.LL_ERR, "Error when parsing element", t);
        throw new Error(t);
      }
    }
    
    /**
     * Closes the element by dropping its node from the stack.
     */
    public void endElement(String uri, String localName, String name)
      throws SAXException
    {
      if (checkIfToIgnore(name)) {
        return;
      }
      m_nodeStack.pop();
    }
    
    // Wrapper tags that do not become nodes of the control tree
    private boolean checkIfToIgnore(String name)
    {
      // Page and form wrappers, page addons and the clipboard wrapper copypaste are not part of
      // the editable tree; buildXML writes the page wrappers again.
      if ((name.equals("f:view")) || 
        (name.equals("f:subview")) || 
        (name.equals("h:form")) || 
        (name.equals("t:page")) || 
        (name.equals("t:layoutdefinition")) || 
        (name.equals("t:pageaddons")) || 
        (name.equals("t:htpageaddons1")) || 
        (name.equals("t:htpageaddons2")) || 
        (name.equals("copypaste"))) {
        return true;
      }
      return false;
    }
  }
  
  /**
   * Source of the g_N ids of newly created nodes; it is only incremented, so each new node in this
   * editor gets a new number.
   */
  int m_componentCounter = 0;
  /**
   * Counter for ids assigned when XML is built; buildXML resets it through findInitialIdCounter
   * before each build.
   */
  int m_idCounter = 0;
  /**
   * Keeps popup menu component ids unique across the rebuilds of updateControlPopup.
   */
  int m_menuIdCounter = 0;
  
  /**
   * Unsaved-changes flag, shown as " *" in the tab title; change it through setContentChanged or
   * contentChanged so the title follows.
   */
  boolean mm_contentChanged = false;
  
  Stack<String> m_toolsPages = new Stack();
  Stack<IEditorTool> m_toolsEditors = new Stack();
  
  String m_toolsPage;
  ROWComponent m_toolRow;
  IEditorTool m_toolsEditor;
  int m_toolIndex = 0;
  
  /**
   * Whether the page lives in web content or in the sources; it decides where the file is read
   * from and where preview and save write.
   */
  ENUMFileMode m_fileMode = ENUMFileMode.WEBCONTENT;
  
  String m_projectDirectory;
  
  String m_projectPropertiesDirectory;
  
  String m_projectDeployDirectory;
  
  String m_projectContextRoot;
  
  String m_projectHost;
  
  String m_page;
  
  /**
   * JSP output adds the faces view, form and subview wrappers and taglib lines; the XML format
   * adds namespace declarations instead.
   */
  ENUMLayoutWriteFormat m_layoutWriteFormat = ENUMLayoutWriteFormat.JSP;
  
  /**
   * Popup menu of the tree rows, filled by updateControlPopup on each selection; it is set through
   * setControlPopup.
   */
  POPUPMENUComponent m_controlPopup;

  /**
   * Attribute rows shown in the grid: m_completeAlist holds the rows chosen by attribute mode, and
   * m_alist the part of it that passes the search filter.
   */
  FIXGRIDListBinding<AttributeValue> m_alist = new FIXGRIDListBinding();
  List<AttributeValue> m_completeAlist = new ArrayList();
  FIXGRIDListBinding<Problem> m_plist = new FIXGRIDListBinding();
  
  String m_jsp;
  String m_previewUrl;
  int m_attributeMode = 0;
  int m_pageType = 0;
  
  /**
   * Class loader resource path of a page-specific template, read from the page text by prepare;
   * when set, readTemplate uses it instead of the built-in templates.
   */
  String m_generationTemplate;
  
  /**
   * When set, previews started implicitly after edits do not write preview files or change the
   * preview URL.
   */
  boolean m_onlyExplicitPreview = false;
  
  /**
   * Preview background chosen in the editor; null means the project's preview background.
   */
  String m_previewBgpaint = null;
  
  /**
   * Fired so the client clears its buffers before a preview after deployments and reloads.
   */
  Trigger m_clearbuffertrigger = new Trigger();

  ValidValuesBinding m_styneNameVVB = new ValidValuesBinding();
  
  ModelessPopup m_modelessPopup;
  
  /**
   * Command line built by save when the page file is not writable; m_commandLineTrigger asks the
   * client to run it.
   */
  String m_commandLine = null;
  String m_commandLineArguments = null;
  Trigger m_commandLineTrigger = new Trigger();
  
  /**
   * URL of the last run request, delivered to the client through m_runTrigger.
   */
  String m_runUrl = null;
  Trigger m_runTrigger = new Trigger();
  
  /**
   * One-shot flags: the next preview URL gets the hot deploy or reset buffers parameter, and the
   * flag is cleared after that request's render phase.
   */
  boolean m_nextPreviewWithHotDeploy = false;
  boolean m_nextPreviewWithResetBuffers = false;
  
  /**
   * Selected tab of the preview view; 1 stands for the preview with row visibility.
   */
  int m_viewTabbedLineValue = 0;
  
  /**
   * Static, so the panel widths are shared by all editors in the JVM.
   */
  static int m_leftWidth = 250;
  static int m_rightWidth = 300;
  
  String m_attributeSearchValue = null;
  /**
   * Request focus counter handed to the attribute search field after it was cleared.
   */
  long m_attributeSerarchValueRequestCounter = -1L;
  String m_controlSearchText = null;
  
  /**
   * Preview URL parameters stored per project and page in personalization; null until prepare
   * creates it.
   */
  PersonalizedValue m_previewURLParameters;
  
  /**
   * Index into the three overlay arrays, which hold matching x, y and anchor for four preview
   * overlay positions.
   */
  int m_overlayIndex = 0;
  String[] m_previewOverlayX = { "50%", "10", "50%", "100%-10" };
  String[] m_previewOverlayY = { "100%-10", "50%", "10", "50%" };
  String[] m_previewOverlayAnchor = { "centerbottom", "leftmiddle", "centertop", "rightmiddle" };
  
  EditorParamsUI m_paramsUI = new EditorParamsUI();
  RuntimeMessagesUI m_runtimeMessagesUI = null;
  
  CCToolbarCombi m_toolbarCombi = new CCToolbarCombi();
  ControlPaletteUI m_controlPalette = new ControlPaletteUI();
  TemplatePaletteUI m_templatePalette = new TemplatePaletteUI();
  int m_templateTabValue = 0;
  /**
   * Observer thread created by prepare for RISC clients.
   */
  FileObserverThread m_fileObserverThread;
  
  public int getTemplateTabValue() {
    return m_templateTabValue; }
  
  public void setTemplateTabValue(int templateTabValue) {
    m_templateTabValue = templateTabValue;
  }
  
  public void onTemplateTabAction(ActionEvent event) {}
  
  /**
   * Tab 0 shows the control palette, any other value the template palette.
   */
  public IPageBean getPalette() {
    if (m_templateTabValue == 0) {
      return m_controlPalette;
    }
    return m_templatePalette;
  }
  
  public ControlPaletteUI getControlPalette() {
    return m_controlPalette;
  }
  
  public TemplatePaletteUI getTemplatePalette() {
    return m_templatePalette;
  }
  
  public CCToolbarCombi getToolbarCombi() {
    return m_toolbarCombi;
  }
  
  /**
   * Hidden when personalization switches the toolbar off; the stored text is decoded with true as
   * default, and a selected node is needed as well.
   */
  public boolean getToolbarAvailable() {
    String pv = PersonalizedValueReader.instance().get("EditorShowToolbar(true)");
    boolean pvBoolean = ValueManager.decodeBoolean(pv, true);
    if (!pvBoolean) {
      return false;
    }
    if (m_selectedNode != null) {
      return true;
    }
    return false;
  }
  
  public String getPreviewOverlayX() {
    return m_previewOverlayX[m_overlayIndex];
  }
  
  public String getPreviewOverlayY() { return m_previewOverlayY[m_overlayIndex]; }
  
  public String getPreviewOverlayAnchor() {
    return m_previewOverlayAnchor[m_overlayIndex];
  }
  
  public void onShowDeployInfo(ActionEvent ae) {
    DeployInfoUI.showInModalPopup(this, m_projectInfo);
  }
  
  /**
   * Cycles through the four overlay positions: from index 3 the next value is 4, which wraps back
   * to 0.
   */
  public void onRepositionOverlay(ActionEvent event) {
    m_overlayIndex += 1;
    if (m_overlayIndex >= m_previewOverlayAnchor.length) {
      m_overlayIndex = 0;
    }
  }
  
  public String getControlSearchText() {
    return m_controlSearchText;
  }
  
  public void setControlSearchText(String controlSearchText) {
    m_controlSearchText = controlSearchText;
  }
  
  public String getPreviewURLParameters() {
    return m_previewURLParameters.getValue();
  }
  
  /**
   * Blank input is stored as null, so no parameters are appended to preview URLs.
   */
  public void setPreviewURLParameters(String previewURLParameters) {
    if ((previewURLParameters != null) && (previewURLParameters.trim().length() == 0)) {
      previewURLParameters = null;
    }
    m_previewURLParameters.setValue(previewURLParameters);
  }
  
  /**
   * The attribute search field is only shown for all and filled modes; in favourites mode
   * applyAttributeFilter shows every row.
   */
  public boolean getAttributeFilterVisible()
  {
    switch (m_attributeMode)
    {
    case 1:
    case 2:
      return true;
    default:
      return false;
    }
  }
  
  public long getAttributeFilterRequestCounter()
  {
    return m_attributeSerarchValueRequestCounter;
  }
  
  // Shows "filtered / total" when the attribute list is filtered
  public String getAttributeFilterBgpaint()
  {
    // Null while every row passes the filter, so nothing is painted.
    String result = null;
    if (m_alist.getItems().size() != m_completeAlist.size())
    {
      // With 4 of 30 rows shown the text is "4 / 30", written near the right edge.
      String text = m_alist.getItems().size() + " / " + m_completeAlist.size();
      result = "write(100%-5,50%," + text + ",10,#800000,rightmiddle)";
    }
    return result;
  }
  
  public String getAttributeSearchValue() {
    return m_attributeSearchValue;
  }
  
  public void setAttributeSearchValue(String attributeSearchValue) {
    m_attributeSearchValue = attributeSearchValue;
  }
  
  /**
   * Reapplies the filter to the rows of the current attribute mode.
   */
  public void onAttributeSearchValueAction(ActionEvent event) {
    applyAttributeFilter();
  }
  
  /**
   * Clears the filter and takes a new request focus counter, which
   * getAttributeFilterRequestCounter hands to the search field.
   */
  public void onAttributeSearchClearAction(ActionEvent event) {
    m_attributeSearchValue = null;
    applyAttributeFilter();
    m_attributeSerarchValueRequestCounter = RequestFocusManager.getNewRequestFocusCounter();
  }
  
  public boolean getAttributeSearchClearRendered() {
    if (m_attributeSearchValue == null) {
      return false;
    }
    if (m_attributeSearchValue.length() == 0) {
      return false;
    }
    return true;
  }
  
  public int getAttributeMode()
  {
    return m_attributeMode;
  }
  
  public void setAttributeMode(int value)
  {
    m_attributeMode = value;
  }
  
  /**
   * Width of the left panel, never below 10.
   */
  public int getLeftWidth()
  {
    if (m_leftWidth < 10) {
      return 10;
    }
    return m_leftWidth;
  }
  
  public void setLeftWidth(int leftWidth) {
    m_leftWidth = leftWidth;
  }
  
  public int getRightWidth() {
    if (m_rightWidth < 10) {
      return 10;
    }
    return m_rightWidth;
  }
  
  public void setRightWidth(int rightWidth) {
    m_rightWidth = rightWidth;
  }
  
  public String getPage()
  {
    return m_page;
  }
  
  public ProjectInfo getProjectInfo()
  {
    return m_projectInfo;
  }
  
  public ENUMFileMode getFileMode()
  {
    return m_fileMode;
  }
  
  public int getViewTabbedLineValue()
  {
    return m_viewTabbedLineValue;
  }
  
  public void setViewTabbedLineValue(int viewTabbedLineValue)
  {
    m_viewTabbedLineValue = viewTabbedLineValue;
  }
  
  /**
   * Preview settings are kept on the Tools owner, so they hold across editors.
   */
  public void setPreviewWithRowVisible(boolean value)
  {
    m_tools.setPreviewWithRowVisible(value);
  }
  
  public boolean getPreviewWithRowVisible()
  {
    return m_tools.getPreviewWithRowVisible();
  }
  
  public void setPreviewWithRenderedTrue(boolean value)
  {
    m_tools.setPreviewWithRenderedTrue(value);
  }
  
  public boolean getPreviewWithRenderedTrue()
  {
    return m_tools.getPreviewWithRenderedTrue();
  }
  
  public Trigger getClearbuffertrigger() {
    return m_clearbuffertrigger;
  }
  
  public void setOnlyExplicitPreview(boolean value) {
    m_onlyExplicitPreview = value;
  }
  
  public boolean getOnlyExplicitPreview() {
    return m_onlyExplicitPreview;
  }
  
  public String getTitlebar() {
    return "Layout Editor - " + m_page;
  }
  
  public String getToolsPage() {
    return m_toolsPage;
  }
  
  public void setJsp(String value) {
    m_jsp = value;
  }
  
  public String getJsp() {
    return m_jsp;
  }
  
  public void setToolIndex(int value) {
    m_toolIndex = value;
  }
  
  public int getToolIndex() {
    return m_toolIndex;
  }
  
  public void setPreviewUrl(String value) {
    m_previewUrl = value;
  }
  
  public String getPreviewUrl() {
    return m_previewUrl;
  }
  
  public String getPreviewWidth() {
    return m_tools.getPreviewWidth();
  }
  
  public void setPreviewWidth(String value) {
    m_tools.setPreviewWidth(value);
  }
  
  /**
   * The dispatcher must be a Tools instance, which receives this editor; m_tools is taken from its
   * top owner. The client type picks the control scenario filter and the default style, and
   * prepare may replace both.
   */
  public Editor(IWorkpageDispatcher dispatcher)
  {
    super(dispatcher);
    ((Tools)dispatcher).setEditor(this);
    m_tools = ((Tools)dispatcher.getTopOwner());
    // Swing filter by default, replaced for FX clients or for RISC clients detected from the
    // current request.
    m_controlScenarioFilter = new ControlScenarioFilterSwing();
    if (HttpSessionAccess.checkIfCurrentClientJavaTypeIsFX()) {
      m_controlScenarioFilter = new ControlScenarioFilterFX();
    } else if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc(HttpSessionAccess.getCurrentRequest())) {
      m_controlScenarioFilter = new ControlScenarioFilterRISC();
    }
    // The style default uses its own client checks, separate from those for the filter.
    if (HttpSessionAccess.checkIfCurrentClientJavaTypeIsFX()) {
      m_styleName = "defaultfx";
    } else if (HttpSessionAccess.checkIfCurrentClientJavaTypeIsRisc()) {
      m_styleName = "defaultrisc";
    }
  }

    public String getPreviewHeight() {
        return m_tools.getPreviewHeight();
    }

    public void setPreviewHeight(String value) {
        m_tools.setPreviewHeight(value);
    }

    public boolean getShowAbbreviatedPageBeanExpression() {
        return m_tools.getShowAbbreviatedPageBeanExpression();
    }

    public void setShowAbbreviatedPageBeanExpression(boolean value) {
        m_tools.setShowAbbreviatedPageBeanExpression(value);
    }

    public String getRunUrl() {
        return m_runUrl;
    }

    public Trigger getRunTrigger() {
        return m_runTrigger;
    }

    public boolean getAvailableMessagesLayout() {
        return m_toolIndex == 0;
    }

    public boolean getAvailableMessagesRuntime() {
        return m_toolIndex == 1;
    }

    /**
     * Without a project, cleaning is allowed.
     */
    public boolean getClearWebappAllowed() {
        return m_projectInfo != null ? m_projectInfo.getAllowclean() : true;
    }

    public RuntimeMessagesUI getRuntimeMessagesUI() {
        return m_runtimeMessagesUI;
    }

    public void onPreviewFullSize(ActionEvent event) {
        setPreviewHeight("100%");
        setPreviewWidth("100%");
    }

    public void onPreviewPDASize(ActionEvent event) {
        setPreviewHeight("600");
        setPreviewWidth("450");
    }

    /**
     * Java clients open the page in a preview popup; RISC clients get a run URL, with a profiling
     * or preview mode variant.
     */
    public void onRunDialog(ActionEvent event) {
        if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc() == false) buildAndRunAsDialog(false);
        else buildAndRunAsDialogRISC(false, false, false);
    }

    public void onRunDialogWithProfiling(ActionEvent event) {
        if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc() == false) buildAndRunAsDialog(true);
        else buildAndRunAsDialogRISC(false, true, false);
    }

    /**
     * On non-RISC clients this behaves like onRunDialog.
     */
    public void onRunDialogInPreviewMode(ActionEvent event) {
        if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc() == false) buildAndRunAsDialog(false);
        else buildAndRunAsDialogRISC(false, false, true);
    }

    /**
     * Applet and webstart runs are offered for rich pages on non-RISC clients.
     */
    public boolean getAppletWebstartPreviewEnabled() {
        if (HttpSessionAccess.checkIfCurrentClientJavaTypeIsRisc()) return false;
        if (m_pageType == 0) return true;
        return false;
    }

    /**
     * The run URL methods pass the extension, which may already carry a query such as
     * cc_profilemode=true.
     */
    public void onRunWebstart(ActionEvent event) {
        buildAndRunUrl(".ccwebstart");
    }

    public void onRunWebstartWithProfiling(ActionEvent event) {
        buildAndRunUrl(".ccwebstart?cc_profilemode=true");
    }

    public void onRunApplet(ActionEvent event) {
        buildAndRunUrl(".ccapplet");
    }

    public void onRunAppletWithProfiling(ActionEvent event) {
        buildAndRunUrl(".ccapplet?cc_profilemode=true");
    }

    public void onRunWebstartFX(ActionEvent event) {
        buildAndRunUrl(".ccwebstartfx");
    }

    public void onRunWebstartFXWithProfiling(ActionEvent event) {
        buildAndRunUrl(".ccwebstartfx?cc_profilemode=true");
    }

    /**
     * Opens the saved page as it runs in the web application, inside a modeless popup of the
     * central popup bean.
     */
    private void buildAndRunAsDialog(boolean withProfiling) {
        String pageName = m_page;
        String url = findProtocol() + "://" + m_projectInfo.getWebhostport() + "/" + m_projectInfo.getWebcontextroot() + "/faces/" + pageName;
        if (m_styleName != null) {
            // Parameters are joined with "?" for the first one and "&" for the rest, checked each
            // time on the URL built so far.
            if (url.contains("?")) url = url + "&ccstyle=" + m_styleName;
            else url = url + "?ccstyle=" + m_styleName;
        }
        if (withProfiling) {
            if (url.contains("?")) url = url + "&cc_profilemode=true";
            else url = url + "?cc_profilemode=true";
        }
        // Popups go through the central popup page bean of the Tools owner, so the preview window
        // belongs to that bean.
        Tools tools = (Tools) getOwningDispatcher().getOwner();

        PageBean popupBase = tools.findPageBeanForCentralPopups();

        PagePreviewPopuUI pp = new PagePreviewPopuUI();
        pp.prepare(m_page, url);

        ModelessPopup mp = popupBase.openModelessPopup(pp, "Page Preview: " + m_page, 800, 600, new ModelessPopup.IModelessPopupListener() {
            public void reactOnPopupClosedByUser() {
                popupBase.closePopup(pp);
            }
        });
        // The popup opens as its own frame starting from the root window, centred.
        mp.setOpenasframe(true);
        mp.setStartfromrootwindow(true);
        mp.setLeftTopReferenceCentered();
    }

    /**
     * Builds the RISC run URL and hands it to the client through m_runTrigger. In preview mode the
     * URL comes from createPreviewUrl, which writes the preview files and adds a history entry
     * first.
     */
    private void buildAndRunAsDialogRISC(boolean withReset, boolean withProfiling, boolean inPreviewMode) {
        String pageName = m_page;
        // A page a/b.jsp becomes a.b.risc, so the path turns into a dotted name.
        pageName = pageName.replace("/", ".");
        pageName = pageName.replace(".jsp", ".risc");
        pageName = pageName.replace(".xml", ".risc");
        String url = findProtocol() + "://" + m_projectInfo.getWebhostport() + "/" + m_projectInfo.getWebcontextroot() + "/" + pageName;
        if (inPreviewMode) {
            url =
                createPreviewUrl(
                    false,
                    true,
                    "Preview was called",
                    false);
            int facesIndex = url.indexOf("/faces/");
            int aroundEndIndex = url.indexOf("zz_cceditoraround.jsp") + "zz_cceditoraround.jsp".length();
            // drop /faces/ and turn the path up to zz_cceditoraround into a dotted .risc name
            String rightPart = url.substring(facesIndex + "/faces/".length(), aroundEndIndex);
            rightPart = rightPart.replace(".jsp", ".risc");
            rightPart = rightPart.replace(".xml", ".risc");
            rightPart = rightPart.replace("/", ".");
            url = url.substring(0, facesIndex) + "/" + rightPart + url.substring(aroundEndIndex);
        }
        if (m_styleName != null) {
            if (url.contains("?")) url = url + "&ccstyle=" + m_styleName;
            else url = url + "?ccstyle=" + m_styleName;
        }
        // The ccnowelcome parameter is always added for RISC runs.
        if (url.contains("?")) url = url + "&ccnowelcome=true";
        else url = url + "?ccnowelcome=true";
        if (withProfiling) {
            if (url.contains("?")) url = url + "&cc_profilemode=true";
            else url = url + "?cc_profilemode=true";
        }
        if (withReset) {
            if (url.contains("?")) url = url + "&ccresetbuffers=true";
            else url = url + "?ccresetbuffers=true";
        }
        if (inPreviewMode) {
            if (url.contains("?")) url = url + "&cc_preview=true";
            else url = url + "?cc_preview=true";
            // The preview URL already has a query, so these parameters are appended with "&".
            url = url + "&ccpreviewpagename=/" + m_page;
            url = url + "&ccpreviewprojectinfo=" + m_projectInfo.getProjectdirectory();
        }
        if (m_previewURLParameters != null && m_previewURLParameters.getValue() != null) {
            if (url.contains("?")) url = url + "&" + m_previewURLParameters.getValue();
            else url = url + "?" + m_previewURLParameters.getValue();
        }
        // The stored URL is encoded first, then the trigger asks the client to open it.
        url = ValueManager.encodeIntoValidURL(url);
        m_runUrl = url;
        m_runTrigger.trigger();
    }

    /**
     * Builds a run URL for applet or webstart: a/b.jsp with extension .ccwebstart gives
     * a.b.ccwebstart under the context root.
     */
    private void buildAndRunUrl(String extension) {
        String pageName = m_page;
        // Both .jsp and .xml endings are removed, as both are four characters long.
        if (pageName.endsWith(".jsp")) pageName = pageName.substring(0, pageName.length() - 4);
        else if (pageName.endsWith(".xml")) pageName = pageName.substring(0, pageName.length() - 4);
        pageName = pageName.replace('/', '.') + extension;
        String url = findProtocol() + "://" + m_projectInfo.getWebhostport() + "/" + m_projectInfo.getWebcontextroot() + "/" + pageName;
        if (m_styleName != null) {
            if (url.contains("?")) url = url + "&ccstyle=" + m_styleName;
            else url = url + "?ccstyle=" + m_styleName;
        }
        url = ValueManager.encodeIntoValidURL(url);
        m_runUrl = url;
        m_runTrigger.trigger();
    }

    /**
     * Column and row distances are only shown when the preview is not 100% wide or high.
     */
    public boolean getPreviewColDistancesRendered() {
        if ("100%".equals(getPreviewWidth())) return false;
        return true;
    }

    public boolean getPreviewRowDistancesRendered() {
        if ("100%".equals(getPreviewHeight())) return false;
        return true;
    }

    public FIXGRIDTreeBinding<ControlNode> getCtree() {
        return m_ctree;
    }

    public FIXGRIDListBinding<AttributeValue> getAlist() {
        return m_alist;
    }

    public FIXGRIDListBinding<Problem> getPlist() {
        return m_plist;
    }

    /**
     * Without a project both hot deploy and reload count as supported.
     */
    public boolean getSupportsHotDeploy() {
        return m_projectInfo == null ? true : (m_projectInfo.getReloadwebapp() && m_projectInfo.getSupportsHotDeploy());
    }

    public boolean getSupportsReload() {
        return m_projectInfo == null ? true : (m_projectInfo.getReloadwebapp());
    }

    public BackInfos getBackInfos() {
        return m_backInfos;
    }

    public String getCommandLine() {
        return m_commandLine;
    }

    public String getCommandLineWorkDirectory() {
        return m_projectInfo.getJavasourcedirectory() + "/..";
    }

    public String getCommandLineArguments() {
        return m_commandLineArguments;
    }

    public Trigger getCommandLineTrigger() {
        return m_commandLineTrigger;
    }

    /**
     * Asks for polling every 15000 ms when the project checks for updated files; RISC clients get
     * 0, since prepare gives them the long-polling observer instead.
     */
    public int getFileUpdateTimer() {
        if (m_projectInfo == null) return 0;
        if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc()) return 0;
        if (m_projectInfo.getCheckForUpdatedFiles()) return 15000;
        return 0;
    }

    public boolean getRenderedPVSubPageRISCClient() {
        if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc() == false) return false;
        return getRenderedPVSubPage();
    }

    public boolean getRenderedPVSubPageJavaClient() {
        if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc()) return false;
        return getRenderedPVSubPage();
    }

    /**
     * Rich pages render in a subpage, HTML and UI5 pages in a browser; other values default to the
     * subpage.
     */
    public boolean getRenderedPVSubPage() {
        switch (m_pageType) {
            case 0:
                return true;
            case 1:
                return false;
            case 2:
                return false;
        }
        return true;
    }

    public boolean getRenderedPVBrowser() {
        switch (m_pageType) {
            case 0:
                return false;
            case 1:
                return true;
            case 2:
                return true;
        }
        return false;
    }

    public MacroFactory getMacroFactoryOfProject() {
        return m_macroFactory;
    }

    /**
     * Ids of all selected nodes joined by ";", for example "g_3;g_7", in the order the selection
     * set returns them; null while no node is selected.
     */
    public String getSelectedId() {
        if (m_selectedNode == null) return null;
        int counter = 0;
        StringBuffer result = new StringBuffer();
        for (ControlNode cn : m_ctree.getSelectedItems()) {
            if (counter != 0) result.append(";");
            result.append(cn.getId());
            counter++;
        }
        return result.toString();
    }

    public ControlNode getSelectedNode() {
        return m_selectedNode;
    }

    public boolean getActionListenerAvailable() {
        if (m_selectedNode == null) return false;
        if (m_selectedNode.getActionListenerAV() == null) return false;
        return true;
    }

    /**
     * The macro field is enabled only when the node has the attribute and the project offers
     * macros for its tag.
     */
    public boolean getAttributemacroAvailable() {
        if (m_selectedNode == null) return false;
        if (m_selectedNode.getAttributemacroAV() == null) return false;
        if (m_macroFactory.getMacros(m_selectedNode.getTag()).size() == 0) return false;
        return true;
    }

    public boolean getReferenceAvailable() {
        if (m_selectedNode == null) return false;
        if (m_selectedNode.getReferenceAV() == null) return false;
        return true;
    }

    public String getActionListenerBackground() {
        if (getActionListenerAvailable()) return "#FFFFFF";
        return "#F0F0F0";
    }

    public String getAttributemacroBackground() {
        if (getAttributemacroAvailable()) return "#FFFFFF";
        return "#F0F0F0";
    }

    public String getReferenceBackground() {
        if (getReferenceAvailable()) return "#FFFFFF";
        return "#F0F0F0";
    }

    /**
     * Offers each macro of the selected tag as "name(param1,param2)"; the chosen text is stored as
     * the macro attribute, from which updateMacroAttributes decodes the macro name again.
     */
    public void onAttributemacroAction(ActionEvent ae) {
        if ((Object) ae instanceof BaseActionEventValueHelp) {
            List<IMacro> macros = m_macroFactory.getMacros(m_selectedNode.getTag());
            IdTextSelection idts = IdTextSelection.createInstance();
            for (int i = 0; i < macros.size(); i++) {
                String text = buildMacroText(macros.get(i));
                idts.addLine(text, text);
            }
            idts.setCallBack(new ISetId() {
                public void setId(String id) {
                    m_selectedNode.getAttributemacroAV().setValue(id);
                }
            });
        }
    }

    /**
     * Only "expression:" drags are taken, and only when a node with an adapter binding is
     * selected.
     */
    public void onAdapterbindingAction(ActionEvent ae) {
        if ((Object) ae instanceof BaseActionEventDrop) {
            String dragInfo = ((BaseActionEventDrop) (Object) ae).getDragInfo();
            if (dragInfo.startsWith("expression:")) {
                String expression = dragInfo.substring("expression:".length());
                if (m_selectedNode != null && m_selectedNode.getAdapterbindingAV() != null) {
                    m_selectedNode.getAdapterbindingAV().setValue(expression);
                }
            }
        }
    }

    /**
     * Offers the style variants of the selected tag, then the add-on variants of "t:*"; a drop of
     * an "expression:" drag sets the variant directly.
     */
    public void onStylevariantAction(ActionEvent ae) {
        CLog.L.log(CLog.LL_INF, "Now reading variants");

        if (m_selectedNode == null) return;
        if ((Object) ae instanceof BaseActionEventValueHelp) {
            String componentTagName = m_selectedNode.getTag();
            IdTextSelection idts = IdTextSelection.createInstance();
            List<String> variantNames = m_projectInfo.getStyleVariantsForComponent(componentTagName);
            // The empty id stands for "default", and the component's own "default" entry is
            // skipped, so it appears once.
            idts.addLine("", "default");
            for (String variantName : variantNames) {
                if (variantName == null) continue;
                if (variantName.equals("default")) continue;
                idts.addLine(variantName, variantName);
            }
            // Sorting happens before the add-on header and entries are appended, so the add-ons
            // stay at the end.
            idts.sortItemsById();
            // Add-on variants carry a leading ";" in their id, which
            // combineExistingStyleVariantWithSelectedStyleVariant uses to tell them apart.
            List<String> variantNames1 = m_projectInfo.getStyleVariantsForComponent("t:*");
            if (variantNames1.size() > 0) {
                IdTextSelection.IdTextLine idtl = idts.addLine("-----", "Addon variants");
                idtl.setSelectable(false);
            }
            for (String variantName : variantNames1) {
                idts.addLine(";" + variantName, "Addon: " + variantName);
            }
            idts.setCallBack(new ISetId() {
                public void setId(String id) {
                    String v = m_selectedNode.m_avStylevariant.getValue();
                    // The new choice is merged with the current value rather than replacing it.
                    String newValue = combineExistingStyleVariantWithSelectedStyleVariant(v, id);
                    m_selectedNode.m_avStylevariant.setValue(newValue);
                }
            });
        } else if ((Object) ae instanceof BaseActionEventDrop) {
            String dragInfo = ((BaseActionEventDrop) (Object) ae).getDragInfo();
            if (dragInfo.startsWith("expression:")) {
                String expression = dragInfo.substring("expression:".length());
                if (m_selectedNode != null && m_selectedNode.getStylevariantAV() != null) {
                    m_selectedNode.getStylevariantAV().setValue(expression);
                }
            }
        }
    }

    /**
     * Merges a chosen variant into the current one. "blue" with ";shadow" gives "blue;shadow", an
     * empty value with ";shadow" gives "default;shadow", "blue;shadow" with "red" gives
     * "red;shadow", and "blue" with "red" gives "red".
     */
    private String combineExistingStyleVariantWithSelectedStyleVariant(String v, String id) {
        if (id != null && id.contains(";")) { // selected variant with add on
            if (v == null || v.length() == 0) v = "default";
            v = v + id;
        } else if (v != null && v.contains(";")) { // existing variant with add on
            int indexSemicolon = v.indexOf(';');
            v = id + v.substring(indexSemicolon);
        } else { // no add ons
            v = id;
        }
        return v;
    }

    /**
     * Text of a macro as name followed by its parameter names in parentheses, for example
     * "fill(a,b)", or "fill()" without parameters.
     */
    private String buildMacroText(IMacro macro) {
        StringBuffer result = new StringBuffer();
        result.append(macro.getName());
        result.append("(");
        if (macro.getMacroParamNames() != null) {
            int counter = 0;
            for (String paramName : macro.getMacroParamNames()) {
                if (counter != 0) result.append(",");
                result.append(paramName);
                counter++;
            }
        }
        result.append(")");
        return result.toString();
    }

    /**
     * Must be set before the first selection, since updateControlPopup fills this component.
     */
    public void setControlPopup(POPUPMENUComponent value) {
        m_controlPopup = value;
    }

    /**
     * Makes the node the current selection and rebuilds everything that depends on it: the
     * attribute rows for the current mode, the search filter, popup menu, toolbar, mandatory
     * marking and parameter UI. Null clears the attribute lists and ends there.
     */
    public void setSelectedNode(ControlNode value) {
        m_selectedNode = value;

        m_alist.getItems().clear();
        m_completeAlist.clear();

        if (m_selectedNode == null) return;

        int lastFilledIndex = 0;
        // The node must have a ControlNode parent, which every node below the tree root has.
        String parentTagName = ((ControlNode) m_selectedNode.getParentNode()).getTagPrefix() + ":" + ((ControlNode) m_selectedNode.getParentNode()).getTagName();

        for (int i = 0; i < m_selectedNode.m_attributes.size(); i++) {
            AttributeValue av = m_selectedNode.m_attributes.get(i);
            av.setSelected(false);
            // In favourites mode only favourite attributes for this tag under this parent are
            // listed.
            if (m_attributeMode == 0) {
                if (ControlFavoriteAttributes
                    .checkIfAttributeIsFavorite(parentTagName, m_selectedNode.getTag(), av.getAttribute(), av.getRawValue()) == false) continue;
            }

            // In filled mode filled rows move to the front in their original order: id filled,
            // text empty, width filled gives id, width, text. getValue is used, so an empty row
            // showing a placeholder counts as filled.
            if (m_attributeMode != 2) { // keep the attribute order
                m_completeAlist.add(av);
            } else { // filled attributes go to the beginning of the list
                if (av.getValue() == null) m_completeAlist.add(av);
                else {
                    m_completeAlist.add(lastFilledIndex, av);
                    lastFilledIndex++;
                }
            }
        }

        // The search filter applies to the rows collected for the mode.
        applyAttributeFilter();

        updateControlPopup();
        updateToolbar();
        m_selectedNode.updateMandatories();

        m_paramsUI.prepare(m_projectInfo, m_selectedNode, m_attributeMode, new EditorParamsUI.IListener() {});
    }

    /**
     * Connects the toolbar to four attributes of the selected node; each callback reads
     * m_selectedNode when called, so it always acts on the current selection, and each update
     * refreshes the preview.
     */
    private void updateToolbar() {
        m_toolbarCombi.prepare(new CCToolbarCombi.IListener() {
            @Override
            public String getBorder() {
                // Getters return display values, which may be placeholders or abbreviated
                // expressions.
                return m_selectedNode.getAttribute(ATT_border);
            }

            @Override
            public String getFont() {
                return m_selectedNode.getAttribute(ATT_font);
            }

            @Override
            public String getBackground() {
                return m_selectedNode.getAttribute(ATT_background);
            }

            @Override
            public String getForeground() {
                return m_selectedNode.getAttribute(ATT_foreground);
            }

            @Override
            public void setBorder(String value) {
                m_selectedNode.setAttribute(ATT_border, value);
            }

            @Override
            public void setFont(String value) {
                m_selectedNode.setAttribute(ATT_font, value);
            }

            @Override
            public void setBackground(String value) {
                m_selectedNode.setAttribute(ATT_background, value);
            }

            @Override
            public void setForeground(String value) {
                m_selectedNode.setAttribute(ATT_foreground, value);
            }

            @Override
            public void reactOnUpdateBorder() {
                onPreview(null);
            }

            @Override
            public void reactOnUpdateFont() {
                onPreview(null);
            }

            @Override
            public void reactOnUpdateBackground() {
                onPreview(null);
            }

            @Override
            public void reactOnUpdateForeground() {
                onPreview(null);
            }

            @Override
            public boolean getAvailableBorder() {
                return checkIfToShowToolbar(ATT_border);
            }

            @Override
            public boolean getAvailableFont() {
                return checkIfToShowToolbar(ATT_font);
            }

            @Override
            public boolean getAvailableBackground() {
                return checkIfToShowToolbar(ATT_background);
            }

            @Override
            public boolean getAvailableForeground() {
                return checkIfToShowToolbar(ATT_foreground);
            }

        });
    }

    /**
     * A toolbar part is offered only when the node has the attribute and its value is not a value
     * reference, so an attribute bound to an expression is not edited from the toolbar.
     */
    private boolean checkIfToShowToolbar(String attBorder) {
        if (!m_selectedNode.checkIfContainsAttribute(attBorder)) {
            return false;
        }
        String v = m_selectedNode.getAttribute(attBorder);
        if (BaseComponentTag.checkIfIsValueReference(attBorder, v)) {
            return false;
        }
        return true;
    }

    /** ****************************************************************************
     *
     * Update control popup with possible selections
     *
     **************************************************************************** */
    private void updateControlPopup() {
        // Any failure while building the menu is caught and logged below, leaving the menu as far
        // as it was built.
        try {
            // reset controls
            m_controlPopup.getChildren().clear();

            if (m_selectedNode == null) {
                return;
            }

            // Controls allowed beside the node are those allowed below its parent, judged with the
            // parent's attributes and ancestors; controls allowed below the node use the node's
            // own context.
            List<String> parentParentTagNames = ((ControlNode) m_selectedNode.getParentNode()).getParentTagNames();
            List<String> parentTagNames = m_selectedNode.getParentTagNames();

            List<ControlArrangement.FolderControls> asideFolders = ControlArrangement.getFoldersBelow(((ControlNode) m_selectedNode.getParentNode()).getTag(),
                    ((ControlNode) m_selectedNode.getParentNode()).getAttributesMap(), parentParentTagNames,
                    m_controlScenarioFilter, m_projectInfo.getCurrentDesignTimeClassLoader(),
                    m_projectInfo.getCurrentDesignTimeIndependentClassLoader());
            List<ControlArrangement.FolderControls> belowFolders = ControlArrangement.getFoldersBelow(m_selectedNode.getTag(), m_selectedNode.getAttributesMap(),
                    parentTagNames, m_controlScenarioFilter, m_projectInfo.getCurrentDesignTimeClassLoader(),
                    m_projectInfo.getCurrentDesignTimeIndependentClassLoader());

            // When "Add in front" is shown, the inside entries are indented with blanks.
            String insidePrefix = "";
            if (asideFolders.size() > 0) {
                insidePrefix = "     ";
                MENUComponent mc = new MENUComponent();
                mc.getAttributes().put("id", "CP_ASIDEINFRONT" + m_menuIdCounter++);
                mc.getAttributes().put("text", "Add in front");
                mc.getAttributes().put("image", "images/icons/arrow_asideinfront.png");
                m_controlPopup.getChildren().add(mc);
                buildSubMenu(asideFolders, mc, "pm_asideinfront");
            }
            if (belowFolders.size() > 0) {
                String menuText = "Add inside (first)";
                // "(first)" is left out when the node has no children, or is a paint area, whose
                // children are ordered by position when written.
                if (m_selectedNode.getChildNodes().size() == 0 || m_selectedNode.m_tag.equals("t:paintarea")) {
                    menuText = "Add inside";
                }
                {
                    MENUComponentTag mct = new MENUComponentTag();
                    mct.setId("CP_BELOWASFIRST" + m_menuIdCounter++);
                    mct.setText(insidePrefix + menuText);
                    mct.setImage("images/icons/arrow_belowfirst.png");
                    MENUComponent mc = (MENUComponent) mct.createBaseComponent();
                    m_controlPopup.getChildren().add(mc);
                    buildSubMenu(belowFolders, mc, "pm_belowfirst");
                }
                // "Add inside (last)" only differs from first when there are children and the node
                // is not a paint area.
                if (m_selectedNode.getChildNodes().size() > 0 && !m_selectedNode.m_tag.equals("t:paintarea")) {
                    MENUComponent mc = new MENUComponent();
                    mc.getAttributes().put("id", "CP_BELOWASLAST" + m_menuIdCounter++);
                    mc.getAttributes().put("text", insidePrefix + "Add inside (last)");
                    mc.getAttributes().put("image", "images/icons/arrow_belowlast.png");
                    m_controlPopup.getChildren().add(mc);
                    buildSubMenu(belowFolders, mc, "pm_belowlast");
                }
            }
            if (asideFolders.size() > 0) {
                MENUComponent mc = new MENUComponent();
                mc.getAttributes().put("id", "CP_ASIDEINBEHIND" + m_menuIdCounter++);
                mc.getAttributes().put("text", "Add behind");
                mc.getAttributes().put("image", "images/icons/arrow_asidebehind.png");
                m_controlPopup.getChildren().add(mc);
                buildSubMenu(asideFolders, mc, "pm_asidebehind");
            }

            // Search is offered whenever something can be added beside or inside.
            if (asideFolders.size() > 0 || belowFolders.size() > 0) {
                MENUITEMComponent mic = new MENUITEMComponent();
                mic.getAttributes().put("id", "CP_SEACH" + m_menuIdCounter++);
                mic.getAttributes().put("text", "Find & add...");
                mic.getAttributes().put("image", "images/icons/magnifierdark.png");
                mic.getAttributes().put("command", "pm_search");
                mic.getAttributes().put("hotkey", "ctrl-70");
                m_controlPopup.getChildren().add(mic);
            }

            // A leaf can be exchanged for any control allowed beside it.
            if (m_selectedNode.getChildNodes().size() == 0 && asideFolders.size() > 0) {
                MENUSEPARATORComponent msc = new MENUSEPARATORComponent();
                msc.getAttributes().put("id", "SEP" + m_menuIdCounter++);
                m_controlPopup.getChildren().add(msc);

                MENUComponent mc = new MENUComponent();
                mc.getAttributes().put("id", "CP_EXCHANGE" + m_menuIdCounter++);
                mc.getAttributes().put("text", "Exchange");
                mc.getAttributes().put("image", "images/icons/pencil_go.png");
                m_controlPopup.getChildren().add(mc);
                buildSubMenu(asideFolders, mc, "pm_exchange");
            } else if (m_selectedNode.getParentNode() != null && checkIfComponentIsRowOwner(m_selectedNode.getTag()) && asideFolders.size() > 0) {
                // A node with children can only be exchanged for another row owner allowed by its
                // parent, as processExchange keeps the children.
                MENUSEPARATORComponent msc = new MENUSEPARATORComponent();
                msc.getAttributes().put("id", "SEP" + m_menuIdCounter++);
                m_controlPopup.getChildren().add(msc);

                MENUComponent mc = new MENUComponent();
                mc.getAttributes().put("id", "CP_EXCHANGE" + m_menuIdCounter++);
                mc.getAttributes().put("text", "Exchange");
                mc.getAttributes().put("image", "images/icons/pencil_go.png");
                m_controlPopup.getChildren().add(mc);
                // The allowed tags are passed as a positive filter to buildSubMenu.
                Set<String> rowOwners = getExchangeableRowOwners(m_selectedNode.getTag(), ((ControlNode) m_selectedNode.getParentNode()).getTag());
                buildSubMenu(asideFolders, mc, "pm_exchange", rowOwners);
            }

            MENUSEPARATORComponent msc = new MENUSEPARATORComponent();
            msc.getAttributes().put("id", "SEP" + m_menuIdCounter++);
            m_controlPopup.getChildren().add(msc);

            MENUITEMComponent mic = new MENUITEMComponent();
            mic.getAttributes().put("id", "CP_DELETE" + m_menuIdCounter++);
            mic.getAttributes().put("text", "Delete");
            mic.getAttributes().put("hotkey", "ctrl-68");
            mic.getAttributes().put("image", "images/icons/table_row_delete.png");
            mic.getAttributes().put("command", "pm_remove");
            m_controlPopup.getChildren().add(mic);
            mic = new MENUITEMComponent();
            mic.getAttributes().put("id", "CP_CUT" + m_menuIdCounter++);
            mic.getAttributes().put("text", "Cut");
            mic.getAttributes().put("hotkey", "ctrl-88");
            mic.getAttributes().put("image", "images/icons/cut.png");
            mic.getAttributes().put("command", "pm_cut");
            m_controlPopup.getChildren().add(mic);
            mic = new MENUITEMComponent();
            mic.getAttributes().put("id", "CP_COPY" + m_menuIdCounter++);
            mic.getAttributes().put("text", "Copy");
            mic.getAttributes().put("hotkey", "ctrl-67");
            mic.getAttributes().put("image", "images/icons/page_copy.png");
            mic.getAttributes().put("command", "pm_copy");
            m_controlPopup.getChildren().add(mic);
            mic = new MENUITEMComponent();
            mic.getAttributes().put("id", "CP_PASTE" + m_menuIdCounter++);
            mic.getAttributes().put("text", "Paste");
            mic.getAttributes().put("hotkey", "ctrl-86");
            mic.getAttributes().put("image", "images/icons/page_paste.png");
            mic.getAttributes().put("command", "pm_paste");
            m_controlPopup.getChildren().add(mic);

            msc = new MENUSEPARATORComponent();
            msc.getAttributes().put("id", "SEP" + m_menuIdCounter++);
            m_controlPopup.getChildren().add(msc);

            boolean widthHeightShown = false;

            // Size entries only appear for attributes the node has; a separator follows when at
            // least one appears.
            AttributeValue av = m_selectedNode.getAttributeValue("width");
            if (av != null) {
                widthHeightShown = true;
                MENUComponent mc = new MENUComponent();
                mc.getAttributes().put("id", "CP_WIDTH" + m_menuIdCounter++);
                mc.getAttributes().put("text", "Width");
                m_controlPopup.getChildren().add(mc);
                buildSubMenuWidthHeight(mc, "pm_WIDTH_", new String[] { "default", "25", "50", "80", "100", "120", "200", "50%", "100%" });
            }
            AttributeValue av1 = m_selectedNode.getAttributeValue("height");
            if (av1 != null) {
                widthHeightShown = true;
                MENUComponent mc = new MENUComponent();
                mc.getAttributes().put("id", "CP_HEIGHT" + m_menuIdCounter++);
                mc.getAttributes().put("text", "Height");
                m_controlPopup.getChildren().add(mc);
                buildSubMenuWidthHeight(mc, "pm_HEIGHT_", new String[] { "default", "25", "50", "80", "100", "200", "50%", "100%" });
            }
            AttributeValue av2 = m_selectedNode.getAttributeValue("rowdistance");
            if (av2 != null) {
                widthHeightShown = true;
                MENUComponent mc = new MENUComponent();
                mc.getAttributes().put("id", "CP_ROWDISTANCE" + m_menuIdCounter++);
                mc.getAttributes().put("text", "Rowdistance");
                m_controlPopup.getChildren().add(mc);
                buildSubMenuWidthHeight(mc, "pm_ROWDISTANCE_", new String[] { "default", "0", "1", "2", "3", "4", "5" });
            }

            if (widthHeightShown) {
                msc = new MENUSEPARATORComponent();
                msc.getAttributes().put("id", "SEP" + m_menuIdCounter++);
                m_controlPopup.getChildren().add(msc);
            }

            mic = new MENUITEMComponent();
            mic.getAttributes().put("id", "CP_ONEUP" + m_menuIdCounter++);
            mic.getAttributes().put("text", "Move one up");
            mic.getAttributes().put("image", "images/icons/arrow_upgray.png");
            mic.getAttributes().put("command", "pm_oneup");
            m_controlPopup.getChildren().add(mic);
            mic = new MENUITEMComponent();
            mic.getAttributes().put("id", "CP_ONEDOWN" + m_menuIdCounter++);
            mic.getAttributes().put("text", "Move one down");
            mic.getAttributes().put("image", "images/icons/arrow_downgray.png");
            mic.getAttributes().put("command", "pm_onedown");
            m_controlPopup.getChildren().add(mic);

            // Expanding and collapsing all subnodes is offered only for nodes with children.
            if (m_selectedNode.getChildNodes().size() > 0) {
                msc = new MENUSEPARATORComponent();
                msc.getAttributes().put("id", "SEP" + m_menuIdCounter++);
                m_controlPopup.getChildren().add(msc);

                mic = new MENUITEMComponent();
                mic.getAttributes().put("id", "EXPLODE" + m_menuIdCounter++);
                mic.getAttributes().put("text", "Show all subnodes");
                mic.getAttributes().put("command", "pm_SHOWALLSUBNODES");
                m_controlPopup.getChildren().add(mic);
                mic = new MENUITEMComponent();
                mic.getAttributes().put("id", "IMPLODE" + m_menuIdCounter++);
                mic.getAttributes().put("text", "Close all subnodes");
                mic.getAttributes().put("command", "pm_CLOSEALLSUBNODES");
                m_controlPopup.getChildren().add(mic);
            }

            msc = new MENUSEPARATORComponent();
            msc.getAttributes().put("id", "SEP" + m_menuIdCounter++);
            m_controlPopup.getChildren().add(msc);
            mic = new MENUITEMComponent();
            mic.getAttributes().put("id", "REFERENCE" + m_menuIdCounter++);
            mic.getAttributes().put("text", "Open component reference");
            mic.getAttributes().put("image", "/editor/images/icons/reference_16x16.svg");
            mic.getAttributes().put("command", "pm_OPENCOMPONENTREFERENCE");
            m_controlPopup.getChildren().add(mic);

            // Swing clients get a last entry that shows the tag name.
            if (HttpSessionAccess.checkIfCurrentClientJavaTypeIsSwing()) {
                msc = new MENUSEPARATORComponent();
                msc.getAttributes().put("id", "SEP" + m_menuIdCounter++);
                m_controlPopup.getChildren().add(msc);
                mic = new MENUITEMComponent();
                mic.getAttributes().put("id", "CP_NAME" + m_menuIdCounter++);
                mic.getAttributes().put("text", "<html><font color='#000080'>" + m_selectedNode.getTag() + "</font></html>");
                m_controlPopup.getChildren().add(mic);
            }
        } catch (Throwable t) {
            // Errors are logged rather than thrown, so a failing menu does not stop the selection.
            CLog.L.log(CLog.LL_ERR, "Error occurred when preparing the popup menu", t);
        }
    }

    /**
     * A row owner is a tag that may contain t:row; t:repeat is excluded even so.
     */
    private boolean checkIfComponentIsRowOwner(String tag) {
        if ("t:repeat".equals(tag)) {
            return false;
        }
        List<String> belows = ControlArrangement.getBelows(tag);
        if (belows == null) {
            return false;
        }
        for (String below : belows) {
            if ("t:row".equals(below)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Row owners allowed under the parent, without the node's own tag; processExchange can swap
     * the node for one of them while keeping its rows.
     */
    private Set<String> getExchangeableRowOwners(String tag, String parentTageName) {
        Set<String> result = new HashSet<String>();
        if (parentTageName != null && checkIfComponentIsRowOwner(tag)) {
            List<String> belows = ControlArrangement.getBelows(parentTageName);
            for (String below : belows) {
                if (ValueManager.checkIfStringsAreEqual(below, tag))
                    continue;
                if (checkIfComponentIsRowOwner(below)) {
                    result.add(below);
                }
            }
        }
        return result;
    }

    /**
     * One item per value with command prefix plus value, such as pm_WIDTH_50%;
     * processTREENDOEAction reads the value back from the command.
     */
    private void buildSubMenuWidthHeight(MENUComponent mc, String prefix, String[] values) {
        for (String value : values) {
            MENUITEMComponent mic = new MENUITEMComponent();
            mic.getAttributes().put("id", "CP_WH" + m_menuIdCounter++);
            mic.getAttributes().put("text", value);
            mic.getAttributes().put("command", prefix + value);
            mc.getChildren().add(mic);
        }
    }

    /**
     * Builds the submenu without tag filter.
     */
    private void buildSubMenu(List<ControlArrangement.FolderControls> folders, MENUComponent mc, String command) {
        buildSubMenu(folders, mc, command, null);
    }

    /**
     * Adds one item per control of each folder, with the command as name and the tag in
     * parentheses, such as pm_belowfirst(t:button). Controls of the unnamed folder go straight
     * into mc, the others into a submenu per folder.
     */
    private void buildSubMenu(List<ControlArrangement.FolderControls> folders, MENUComponent mc, String command, Set<String> tagPositiveFilter) {
        boolean firstSubFolder = true;
        String currentPrefix = null;
        for (int i = 0; i < folders.size(); i++) {
            MENUComponent fmc = null; // added to the menu only if it received at least one control
            ControlArrangement.FolderControls fc = folders.get(i);
            String folder = fc.getFolder();
            BaseComponent defaultMenu = mc;
            // The separator before the first named folder is added to mc even if that folder's
            // submenu ends up empty.
            if (!folder.equals("")) {
                // Only the first named folder triggers the separator.
                if (firstSubFolder) {
                    firstSubFolder = false;
                    // insert a separator bar for the first sub folder
                    MENUSEPARATORComponentTag mst = new MENUSEPARATORComponentTag();
                    defaultMenu.getChildren().add(mst.createBaseComponent());
                }
                MENUComponentTag fmct = new MENUComponentTag();
                fmct.setId("CP_BELOWASFIRST" + m_menuIdCounter++);
                fmct.setText(folder);
                fmct.setImage(getImageForFolder(folder));
                fmc = (MENUComponent) fmct.createBaseComponent();
                defaultMenu = fmc;
                currentPrefix = null;
            }
            List<String> belows = fc.getBelows();
            boolean oneTagAdded = false;
            for (int j = 0; j < belows.size(); j++) {
                String below = belows.get(j);
                if (tagPositiveFilter != null) {
                    if (!tagPositiveFilter.contains(below)) {
                        continue;
                    }
                }
                // The grouping prefix is the text before the first '_', or before ':' when there
                // is no '_'; an index of 0 does not count.
                int prefixIndex = below.indexOf('_');
                if (prefixIndex < 0) {
                    prefixIndex = below.indexOf(":");
                }
                if (prefixIndex > 0) {
                    String newPrefix = below.substring(0, prefixIndex);
                    // A separator goes in wherever the prefix changes within a menu: t:x followed
                    // by h:y gets one, two t: tags do not. The prefix is reset at each named
                    // folder.
                    if (currentPrefix != null && !ValueManager.checkIfStringsAreEqual(currentPrefix, newPrefix)) {
                        MENUSEPARATORComponentTag mst = new MENUSEPARATORComponentTag();
                        defaultMenu.getChildren().add(mst.createBaseComponent());
                    }
                    currentPrefix = newPrefix;
                }
                MENUITEMComponentTag mict = new MENUITEMComponentTag();
                mict.setId("CP_BELOWASFIRST" + m_menuIdCounter++);
                mict.setText(updateAsMenuText(below));
                mict.setImage(Logic.getImageForComponent(below));
                // The tag in parentheses becomes params[0] of the action event.
                mict.setCommand(command + "(" + below + ")");
                defaultMenu.getChildren().add(mict.createBaseComponent());
                oneTagAdded = true;
            }
            // A folder submenu is only added to mc when at least one tag passed the filter.
            if (fmc != null && oneTagAdded) {
                mc.getChildren().add(fmc);
            }
        }
    }
   
   /**
    * Shortens tag texts for menu items: page bean components keep the text after the last '.',
    * page bean configs and exit panes the text after the last ':', so t:pane|exitid:main shows as
    * main. Other texts with '|' become "x a:1, b:2" from "x|a:1;b:2".
    */
   private String updateAsMenuText(String text) {
      if (text == null)
         return text;
      if (text.contains("t:pagebeancomponent")) {
         int index = text.lastIndexOf(".");
         if (index>=0)
            return text.substring(index+1);
      } else if (text.contains("t:pagebeanconfig")) {
         int index = text.lastIndexOf(":");
         if (index>=0)
            return text.substring(index+1);
      } else if (text.contains("t:pane|exitid:") ||
                 text.contains("t:contentpane|exitid:")) {
         int index = text.lastIndexOf(":");
         if (index>=0) {
            return text.substring(index+1);
         }
      } else if (text.contains("|")) {
         text = text.replace("|"," ");
         text = text.replace(";",", ");
      }
      return text;
   }

   /**
    * Loads a page into the editor and sets up everything around it; must be called once before the
    * editor is used. The order matters: directories and project first, then reading the file, page
    * type and template detection, tree building, styles, id counter, personalized preview
    * parameters, an optional first save, palettes and, for RISC clients, the file observer.
    */
   public void prepare(String projectDirectory, String projectPropertiesDirectory, String projectDeployDirectory,
         String projectContextRoot, String projectHost, String page, ProjectInfo projectInfo, ENUMFileMode fileMode,
         boolean immediatelySaveFile) {
      // Starts clean; building the tree resets the flag again later anyway.
      setContentChanged(false);
      m_projectDirectory = projectDirectory;
      m_projectPropertiesDirectory = projectPropertiesDirectory;
      m_projectDeployDirectory = projectDeployDirectory;
      m_projectContextRoot = projectContextRoot;
      m_projectHost = projectHost;
      m_projectInfo = projectInfo;
      // Backslashes become slashes, so the page is always a '/' path relative to the directory.
      m_page = page.replace('\\', '/');
      m_projectInfo.addProjectReloadListener(this);
      m_fileMode = fileMode;
      // The write format depends on the project and page and decides the wrappers buildXML writes.
      m_layoutWriteFormat = Logic.findLayoutWriteFormat(m_projectInfo, m_page);
      if (m_tools.getPreviewWithRowVisible()) {
         m_viewTabbedLineValue = 1;
      } else {
         m_viewTabbedLineValue = 0;
      }

      // Macros come from the project directory, read with the current project class loader.
      m_macroFactory = MacroFactory.getDirInstance(projectDirectory, m_tools.getCurrentProjectClassLoader());

      // read the jsp
      m_jsp = FileManager.readUTF8File(getJspFileDirectory() + m_page, false);
      // The stamp is taken right after reading, so the loaded content is not reported as an
      // outside change.
      updateLastSaveStamp();
      // A missing file leaves a message text as content, which is parsed like a page.
      if (m_jsp == null) {
         m_jsp = "No file found: " + getJspFileDirectory() + m_page;
      }

      // check for HTML / UI5
      m_pageType = 0;
      // Text found at position 0 is not counted, since indexOf must be above 0.
      if (m_jsp.indexOf("<t:ht")>0 || m_jsp.indexOf("<t:rowht")>0) {
         m_pageType = 1;
      } 
      else
         if (m_jsp.indexOf("<t:ui5")>0) {
            m_pageType = 2;
         }

      // control scenario filter
      if (m_jsp.indexOf("<t:pagetypeandroid")>=0) {
         // Android pages get their own control scenario filter, replacing the one chosen by client
         // type.
         m_controlScenarioFilter = new ControlScenarioFilterAndroid();
      }
         
      // generation template
      int templateIndex = m_jsp.indexOf("========== GENERATIONTEMPLATE ");
      // A marker like "<!-- ========== GENERATIONTEMPLATE res/t.jsp ========== -->" yields
      // res/t.jsp as template path.
      if (templateIndex>0) {
         templateIndex=templateIndex+"========== GENERATIONTEMPLATE ".length();
         int templateIndex2 = m_jsp.indexOf(" ====", templateIndex);
         if (templateIndex2>templateIndex)
            m_generationTemplate = m_jsp.substring(templateIndex, templateIndex2);
      }
         
      // build the tree of controls
      m_ctree.setRootNode(new ControlNode(null, "t:page", 0));
      // HTML and UI5 pages get their own root tags instead of t:page.
      if (m_pageType == 1) {
         m_ctree.setRootNode(new ControlNode(null, "t:httable", 0));
      } else if (m_pageType == 2) {
         m_ctree.setRootNode(new ControlNode(null, "t:ui5page", 0));
      }
      // Until the first preview or save the preview shows the empty placeholder page.
      showEmptyPage();
      
      buildCtree(m_jsp);
      // Announces the loaded page and registers this as the current editor.
      sendAsynchMessage();

      // determine project style
      m_styleName = m_projectInfo.getProjectStyle();
      // Offers every project style in the style selection.
      for (String styleName : m_projectInfo.getStyles()) {
         m_styneNameVVB.addValidValue(styleName, styleName);
      }

      // The lifecycle listener below repeats this each time the page is shown again, and registers
      // the project libraries in the component repository.
      projectInfo.pageLoaded(page);
      
      // react on closes
      getWorkpage().addLifecycleListener(new WorkpageDefaultLifecycleListener() {
         @Override
         public void reactOnHiddenInContentArea() {
         }

         @Override
         public void reactOnShownInContentArea() {
            // make sure that page is added when part of recently loaded list
            m_projectInfo.pageLoaded(m_page);
            // Make sure the project specific libraries are added into the DT workspace
            BeanBrowser bb = findBeanBrowser();
            Logic.registerProjectLibrariesInComponentRepository(m_projectInfo, bb.getProjectIndependentClassLoader());
         }

         @Override
         public void reactOnShownInPopup() {
         }

         @Override
         public void reactOnDestroyed() {
         }

         @Override
         public void setCloseContinueOperation(Runnable closeContinueOperation) {
         }

         @Override
         public boolean close() {
            return true;
         }

         @Override
         public void closeForced() {
         }

         @Override
         public Runnable getCloseContinueOperation() {
            return null;
         }
      });

      // With kept ids the counter starts above the highest g_N number in the loaded page.
      m_idCounter = findInitialIdCounter();


      // put preview input URLs into personalization
      m_previewURLParameters = new PersonalizedValue(m_projectInfo.getName() + ".editorPreviewURLParameters." + m_page.replace("/", "_"),
            null);
      // The first save needs m_previewURLParameters, because the save previews, so it comes after
      // that value is created.
      if (immediatelySaveFile) {
         save();
      }
      
      // setup project-specific palettes
      m_controlPalette.prepare(m_projectInfo, null);
      // Both palettes are prepared for this project.
      m_templatePalette.prepare(m_projectInfo, null);
      
      // setup long polling file mechanism for desktop only
      if (HttpSessionAccess.checkIfCurrentClientTypeIsRisc()) {
         // Registers this editor's long-polling endpoint, which FileObserverThread wakes on file
         // changes.
         m_longPollingFile = new MyLongPollingFile();
         LongPollingMgr.add(m_longPollingFile);
         
         // The thread runs until destroy clears m_longPollingFile.
         m_fileObserverThread = new FileObserverThread();
         m_fileObserverThread.start();
      }
   }
   
   /**
    * The long-polling element is only rendered for RISC clients, where prepare created the
    * endpoint.
    */
   public boolean getRenderedLongPollingFile() {
      return m_longPollingFile!=null;
   }
   
   public String getLongPollingFileURL() {
      return m_longPollingFile!=null ? m_longPollingFile.getURL() : null;
   }
   /**
    * Called when the client is woken about a file change; shows one OK popup and, on OK, reloads
    * the page from disk and takes the new file time as seen.
    */
   public void onLongPollingFileAction(ActionEvent event) {
      // The flag is set before the popup opens and cleared on OK, so the observer stops waking the
      // client in between.
      if (m_longPollingFilePopupIsShowing==false) {
         m_longPollingFilePopupIsShowing = true;
         OKPopup.createInstance("", "File has changed - content will be reloaded!", new OKPopup.IOKListener() {
            @Override
            public void reactOnOK() {
               m_longPollingFilePopupIsShowing = false;
               refreshPageFromFileSystem();
               updateLastSaveStamp();
               Statusbar.outputSuccess("Newest version from file system was read.");
            }
         });
      }
   }


   /**
    * Unregisters the reload listener and the long-polling endpoint; clearing the field also ends
    * FileObserverThread within its next 2-second cycle.
    */
   public void destroy() {
      if (m_projectInfo != null) {
         m_projectInfo.removeProjectReloadListener(this);
      }
      if (m_longPollingFile!=null) {
         LongPollingMgr.remove(m_longPollingFile);
         m_longPollingFile = null;
      }
   }

   /**
    * Posts "jspSaved()" on the asynchronous message bus and registers this editor as current on
    * the Tools owner.
    */
   public void sendAsynchMessage() {
      AsynchMessageBus.addMessage("jspSaved()");
      ((Tools) getOwningDispatcher().getTopOwner()).setCurrentEditor(this);
   }

   /**
    * Points the preview at a placeholder; HTML and UI5 pages get about:blank instead.
    */
   public void showEmptyPage() {
      m_previewUrl = findProtocol() + "://" + m_projectHost + "/" + m_projectContextRoot + "/faces/eclntjsfserver/includes/empty.jsp";
      if (m_pageType == 1 || m_pageType == 2) {
         m_previewUrl = "about:blank";
      }
      m_previewUrl= ValueManager.encodeIntoValidURL(m_previewUrl);
      CLog.L.log(CLog.LL_INF, "Setting the empty page: " + m_previewUrl);
      
      Statusbar.outputMessage("Either select 'Preview' or 'Save' for refreshing the preview area.");
   }

   /**
    * False for any placeholder URL, so the preview area is only rendered after a real preview.
    */
   public boolean isPreviewAreaRendered() {
      if (m_previewUrl == null)
         return false;
      if (m_previewUrl.endsWith("/faces/empty.jsp"))
         return false;
      if (m_previewUrl.endsWith("/faces/eclntjsfserver/includes/empty.jsp"))
         return false;
      if (m_previewUrl.endsWith("about:blank"))
         return false;
      return true;
   }

   /**
    * Creates the runtime messages view lazily the first time tool 1 is selected.
    */
   public void onToolSwitched(ActionEvent event) {
      if (m_toolIndex == 1 && m_runtimeMessagesUI == null) {
         m_runtimeMessagesUI = new RuntimeMessagesUI(getOwningDispatcher());
         m_runtimeMessagesUI.prepare(m_projectInfo, new RuntimeMessagesUI.IListener() {
            @Override
            public void reactOnSearch(DTLogLine line) {
               // A log line's expression is cut to its last segment, dot included: d.Orders.onSave
               // searches for ".onSave", and text without a dot is searched whole.
               String searchText = line.getExpression();
               if (searchText!=null) {
                  int lastIndex = searchText.lastIndexOf(".");
                  searchText = searchText.substring(Math.max(lastIndex, 0));
                  setControlSearchText(searchText);
                  findControlsForSearchText(m_controlSearchText);
               }
            }
         });
      }
   }

   public void onPreview(ActionEvent ae) {
      preview(false, true, "Preview was called", false);
   }

   public void onSave(ActionEvent ae) {
      save();
   }

   public void onCheckFileStatus(ActionEvent ae) {
   }

   /**
    * Asks whether to reload when the file time differs from the last seen one; only one YES/NO
    * popup is open at a time.
    */
   public void onRefreshPageFromFileSystem(ActionEvent ae) {
      if (m_lastSaveStamp!=readLastSaveStamp()) {
         if (YESNOPopup.checkIfAlreadyOpened())
            return;
         YESNOPopup.createInstance("File changed", "The page that you just edit was changed outside of this Layout Editor environment. Do you want to re-load the page from the file system?", new YESNOPopup.IYesNoListener() {

            // No takes the current file time as seen, so the same change is not asked about again.
            public void reactOnNo() {
               updateLastSaveStamp();
            }

            public void reactOnYes() {
               // read the jsp
               refreshPageFromFileSystem();
               updateLastSaveStamp();
               Statusbar.outputSuccess("Newest version from file system was read.");
            }

         });
      }
   }

   /**
    * Opens the undo popup with fresh ages and an unselected history list scrolled to the top.
    */
   public void onUndo(ActionEvent ae) {
      m_modalPopup = getWorkpage().createModalPopupInWorkpageContext();
      m_modalPopup.open("/editor/editorundo.jsp", "Undo", 500, 400, new DefaultModalPopupListener(m_modalPopup));
      m_backInfosNow = new Date();
      m_backInfos.deselectCurrentSelection();
      m_backInfos.setSbvalue(0);
   }

   /**
    * Handles messages from the preview: selection, resize, move, drops of controls from the
    * preview or palette, and move-resize in paint areas. All of them find the target node by id
    * with findControlNodeById.
    */
   public void onMessageAction(ActionEvent ae) {
      if (ae instanceof BaseActionEventMessage) {
         BaseActionEventMessage mae = (BaseActionEventMessage) ae;
         if (mae.getMessageCommand().equals("jspElementSelected")) {
            String id = mae.getMessageParameters()[0];
            ControlNode cn = findControlNodeById(m_ctree.getRootNode(), id);
            // Preview output uses g_ccpreview_ ids, so a clicked g_7 not found as such is looked
            // for as g_ccpreview_7.
            if (cn == null && id.startsWith("g_")) {
               id = "g_ccpreview_" + id.substring(2);
               cn = findControlNodeById(m_ctree.getRootNode(), id);
            }
            if (cn == null)
               return;
            m_ctree.deselectCurrentSelection();
            m_ctree.selectItem(cn);
            m_ctree.ensureItemToBeDisplayed(cn);
         } else
            if (mae.getMessageCommand().equals("jspElementResized")) {
               // Parameters are id, width and height; the new size is written into the node's own
               // attributes.
               String id = mae.getMessageParameters()[0];
               ControlNode cn = findControlNodeById(m_ctree.getRootNode(), id);
               if (cn == null)
                  return;
               m_ctree.deselectCurrentSelection();
               m_ctree.selectItem(cn);
               m_ctree.ensureItemToBeDisplayed(cn);
               String width = mae.getMessageParameters()[1];
               String height = mae.getMessageParameters()[2];
               for (AttributeValue av : cn.m_attributes) {
                  if (av.getAttribute().equals("width"))
                     av.setValue(width);
                  if (av.getAttribute().equals("height"))
                     av.setValue(height);
               }
            } else
               if (mae.getMessageCommand().equals("jspElementMoved")) {
                  // Parameters come in triples of id, x and y, so [g_1,10,20,g_2,30,40] moves two
                  // nodes; the method returns at the first unknown id and skips the rest.
                  for (int i = 0; i < mae.getMessageParameters().length; i += 3) {
                     String id = mae.getMessageParameters()[i + 0];
                     ControlNode cn = findControlNodeById(m_ctree.getRootNode(), id);
                     if (cn == null)
                        return;
                     m_ctree.deselectCurrentSelection();
                     m_ctree.selectItem(cn);
                     m_ctree.ensureItemToBeDisplayed(cn);
                     String x = mae.getMessageParameters()[i + 1];
                     String y = mae.getMessageParameters()[i + 2];
                     for (AttributeValue av : cn.m_attributes) {
                        if (av.getAttribute().equals("x"))
                           av.setValue(x);
                        if (av.getAttribute().equals("y"))
                           av.setValue(y);
                     }
                  }
               } else
                  if (mae.getMessageCommand().equals("ccDrop_cceditor_previewcontrols")) {
                     // params[1] is the target id and params[3] and params[4] the drop position in
                     // percent.
                     ControlNode cn = findControlNodeById(m_ctree.getRootNode(), mae.getParams()[1]);
                     float percX = ValueManager.decodeFloat(mae.getParams()[3], 0);
                     float percY = ValueManager.decodeFloat(mae.getParams()[4], 0);
                     
                     if (cn.getTagName().startsWith("row")) {
                        cn.processDrop((int) percX, (int) percY);
                     } else {
                        // non-row containers take the coordinates swapped
                        cn.processDrop((int) percY, (int) percX);
                     }
                  } else
                     if (mae.getMessageCommand().equals("ccDropCopy_cceditor_previewcontrols")) {
                        ControlNode cn = findControlNodeById(m_ctree.getRootNode(), mae.getParams()[1]);
                        float percX = ValueManager.decodeFloat(mae.getParams()[3], 0);
                        float percY = ValueManager.decodeFloat(mae.getParams()[4], 0);
                        if (cn.getTagName().startsWith("row")) {
                           cn.processDropCopy((int) percX, (int) percY);
                        } else {
                           // non-row containers take the coordinates swapped
                           cn.processDropCopy((int) percY, (int) percX);
                        }
                     } else
                        if (mae.getMessageCommand().equals("ccDrop_cceditor_newcol")) {
                           // The XML after the "cceditor_newcol" prefix goes into the clipboard
                           // and is then pasted like copied nodes.
                           String xml = mae.getParams()[2].substring("cceditor_newcol".length());
                           copyControlNodeXML(xml);
                           ControlNode cn = findControlNodeById(m_ctree.getRootNode(), mae.getParams()[1]);
                           // Outside paint areas the percentages are passed swapped, as for other
                           // non-row drops.
                           if (!"t:paintarea".equals(cn.getTag())) {
                              float percX = ValueManager.decodeFloat(mae.getParams()[3], 0);
                              float percY = ValueManager.decodeFloat(mae.getParams()[4], 0);
                              pasteControlNode(cn, (int) percY, (int) percX, checkIfXMLRequiresInitialization(xml));
                           } else {
                              // drop into paint area: absolute pixel position
                              int pixelX = ValueManager.decodeInt(mae.getParams()[5], 0);
                              // In a paint area the position is pixel plus delta, so pixel 100 and
                              // delta -8 give x 92.
                              int pixelY = ValueManager.decodeInt(mae.getParams()[6], 0);
                              int deltaX = ValueManager.decodeInt(mae.getParams()[7], 0);
                              int deltaY = ValueManager.decodeInt(mae.getParams()[8], 0);
                              // Palette XML without attributes or end tags is initialized like a
                              // new control.
                              pasteControlNodeAbs(cn, pixelX + deltaX, pixelY + deltaY, checkIfXMLRequiresInitialization(xml));
                           }
                        } else
                           if (mae.getMessageCommand().equals("ccDrop_cceditor_newrow")) {
                              String xml = mae.getParams()[2].substring("cceditor_newrow".length());
                              copyControlNodeXML(xml);
                              ControlNode cn = findControlNodeById(m_ctree.getRootNode(), mae.getParams()[1]);
                              float percX = ValueManager.decodeFloat(mae.getParams()[3], 0);
                              float percY = ValueManager.decodeFloat(mae.getParams()[4], 0);
                              // In a row body pane percX becomes 90, which pasteControlNode turns
                              // into placing inside rather than beside when both are allowed.
                              if (cn.getTag().equalsIgnoreCase("t:rowbodypane"))
                                 percX = 90;
                              pasteControlNode(cn, (int) percX, (int) percY, checkIfXMLRequiresInitialization(xml));
                           } else
                              if (mae.getMessageCommand().equals("ccMoveResize")) {
                                 // Sets x, y, width and height in turn; a missing attribute ends
                                 // the update there and the error is ignored, leaving the earlier
                                 // attributes already set.
                                 try {
                                    ControlNode cn = findControlNodeById(m_ctree.getRootNode(), mae.getParams()[1]);
                                    cn.getAttributeValue("x").setValue(mae.getParams()[2]);
                                    cn.getAttributeValue("y").setValue(mae.getParams()[3]);
                                    cn.getAttributeValue("width").setValue(mae.getParams()[4]);
                                    cn.getAttributeValue("height").setValue(mae.getParams()[5]);
                                 } catch (Throwable e) {
                                    // ignored: node or attribute may not be available
                                 }
                              }
      }
   }

   /**
    * XML without attributes and without end tags requires the dropped
    * controls to be initialized
    */
   private boolean checkIfXMLRequiresInitialization(String xml) {
      // Bare palette tags such as "<t:button/>" need initialization; any '=' or end tag, as in
      // "<t:button text=\"x\"/>", shows ready content.
      if (xml == null)
			return false;
		if (xml.contains("="))
			return false;
		if (xml.contains("</"))
			return false;
		return true;
	}

   /**
    * Selects the node clicked in the preview, then passes pm_ commands of the same event to the
    * selected node.
    */
   public void onClickInPreview(ActionEvent ae) {
      BaseActionEvent bae = (BaseActionEvent) ae;
      if (bae instanceof BaseActionEventSubpageClick) {
         try {
            BaseActionEventSubpageClick baesc = (BaseActionEventSubpageClick) ae;
            String id = baesc.getParams()[0];

            // the editor reference is used if available, otherwise the id is
            // derived from the page elements on top
            String[] topIds = baesc.getPageElementIdsOnTop();
            // The editor reference written into preview output is preferred; otherwise the id is
            // extracted from the client id.
            String selId = baesc.getEditorReference();
            if (selId == null)
               selId = findSelectedId(id, topIds);

            if (selId == null)
               return;
            ControlNode cn = findControlNodeById(m_ctree.getRootNode(), selId);
            if (cn == null)
               return;

            // select the node in the control tree
            if ( !baesc.getControlClicked() && !baesc.getShiftClicked()) {
               // Control or shift clicks add to the selection; a plain click replaces it.
               m_ctree.deselectCurrentSelection();
            }
            m_ctree.selectItem(cn);
            m_ctree.ensureItemToBeDisplayed(cn);
         } catch (Throwable e) {
         }
      }

      // pm_ commands are passed on to the selected node
      if (bae.getCommand().startsWith("pm_")) {
         // The selected node handles the command as if issued from its own row.
         if (m_selectedNode!=null) {
            m_selectedNode.processTREENDOEAction(ae);
         }
      }         
   }
    
    /**
     * Extracts the id of the selected node from a client id whose parts are
     * delimited by "-" and that contains RI, RC and RD markers.
     * @param id client id of the selected element
     * @param parentIds not used
     * @return the extracted node id
     */
    private String findSelectedId( String id, String[] parentIds )
    {
    	// Traced on "xRIa-b-g_5": cutting one character after the first "RI" leaves "Ia-b-g_5",
    	// which has no RC or further RI, so the text after the last '-' gives g_5. Without any RI
    	// the whole id is searched.
    	int firstRI = id.indexOf("RI");
    	id = id.substring(firstRI+1);
    	int indexFirstRI = id.indexOf("RI");
    	int indexRC = id.indexOf("RC");
    	int indexRD1 = id.indexOf("RD");
    	int indexRD2 = id.indexOf("RD", indexRD1+1 );
    	// With RC followed by two RD markers, the id is the text between the last '-' before the
    	// second RD and that RD.
    	if ( indexRC >= 0 && indexRD1 > indexRC && indexRD2 > indexRD1 ) // RC followed by two RD markers
    	{
    		int indexLastMinusBeforeRD2 = id.substring(0,indexRD2).lastIndexOf("-");
    		return id.substring(indexLastMinusBeforeRD2+1,indexRD2);
    	}
    	// A later RI cuts off everything from it before the last '-' is searched.
    	if ( indexFirstRI >= 0 )
    		id = id.substring(0,indexFirstRI);	
    	int indexMinus = id.lastIndexOf("-");
    	if ( indexMinus >= 0 )
    		id = id.substring(indexMinus+1);
    	return id;
    }
    
    /**
     * True when the text after the last "ZZZZ_" has at most one '-': "p_ZZZZ_1-g_3" qualifies,
     * "p_ZZZZ_1-a-b" does not. Ids without the marker, or with it at position 0, give false.
     */
    private boolean checkIfIdIsDirectELementOfPreviewedPage( String id )
    {
    	int indexZZZZ = id.lastIndexOf("ZZZZ_");
    	if ( indexZZZZ > 0 )
    	{
    		int indexMinus1 = id.indexOf('-',indexZZZZ )	;
    		if ( indexMinus1 < 0 )
    			return true;
        	int indexMinus2 = id.indexOf('-',indexMinus1+1 )	;
        	if ( indexMinus2 < 0 )
        		return true;
    	}
    	return false;
    }

    /**
     * Find number of occurances of a string within a larger string.
     */
    private int findNumberOfOccurances( String part, String s )
    {
        // Null or empty input counts 0.
        if ( s == null )
            return 0;
        if ( part == null )
            return 0;
        if ( part.length() == 0 )
            return 0;
        int result = 0;
        int pos = 0;
        while ( true )
        {
            int index = s.indexOf( part, pos );
            if ( index < 0 )
                return result;
            result++;
            // Counting continues after each match, so occurrences do not overlap: "aa" in "aaaa"
            // counts 2.
            pos = index + part.length();
        }
    }


    

    /**
     * Page-level popup commands; moves act on the current selection.
     */
    public void onPageAction(ActionEvent ae) 
    {
        BaseActionEvent bae = (BaseActionEvent) ae;
        if ( bae.getCommand().equals("pm_preview"))
        {
            preview(false,true,"Preview was executed",false);
        }
        else if ( bae.getCommand().equals("pm_save"))
        {
            save();
        }
        else if ( bae.getCommand().equals("pm_onedown"))
        {
            moveNodeOneDown(m_selectedNode);
        }
        else if ( bae.getCommand().equals("pm_oneup"))
        {
            moveNodeOneUp(m_selectedNode);
        }
        
        
    }
    
    /**
     * Opens the applet and JNLP creation popup, whose bean gets the project, page and popup.
     */
    public void onCreateApplet( ActionEvent ae )
    {
        m_modalPopup = ModalPopup.createInstance();
        EditorCreateApplet eca = (EditorCreateApplet) getOwningDispatcher().getDispatchedBean(EditorCreateApplet.class);
        eca.prepare(m_projectInfo,m_page,m_modalPopup);
        
        ModalPopup.IModalPopupListener mpl = new ModalPopup.IModalPopupListener() {
            public void reactOnPopupClosedByUser(){
                m_modalPopup.close();
            }
        };
        m_modalPopup.open(
            "/editor/editorcreateapplet.jsp",
            "Create Applet HTML / JNLP", 
            600, 
            800, 
            mpl);
        // Content of the popup is replaced inside the dispatcher's content replace.
        m_modalPopup.setContentReplaceDrillDown(getOwningDispatcher().getContentReplace());
    }

    /**
     * Refreshes macros for every reload. The editor that started the reload clears client buffers
     * and previews with a layout buffer refresh; other editors fall back to the empty page.
     */
    public void reactOnReload( ProjectInfo pi, Object trigger )
    {
        MacroFactory.refreshDirInstances();
        m_macroFactory = MacroFactory.getDirInstance(m_projectDirectory, m_tools.getCurrentProjectClassLoader());
        
        if ( trigger == this )
        {
            m_clearbuffertrigger.trigger();
            preview(false,true,"Reload of project was called",true);
        }
        else
        {
            showEmptyPage();
        }
    }

    /**
     * Only drops of "expression:" drags are handled, and only when the selected node has an action
     * listener attribute.
     */
    public void onActionListenerAction( ActionEvent event )
    {
        // we want to get a drop action - when available it is simply copied into the selected node
        if ( event instanceof BaseActionEventDrop )
        {
            String dragInfo = ((BaseActionEventDrop)event).getDragInfo();
            if ( dragInfo.startsWith("expression:"))
            {
                String expression = dragInfo.substring("expression:".length());
                if ( getSelectedNode() != null )
                {
                    if ( getSelectedNode().getActionListenerAV() != null )
                    {
                        getSelectedNode().getActionListenerAV().setValue(expression);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the project forbids cleaning or cannot be deployed; otherwise the bean
     * browser clears and refreshes the web application.
     */
    public void onClearWebappAndReloadServer(ActionEvent ae)
    {
        if (!m_projectInfo.getAllowclean())
        {
            Statusbar.outputAlert("Clearing deployment is not allowed due to the configuration of this project.");
            return;
        }

        if ( !Logic.ensureProjectCanBeDeployed(m_projectInfo, true ))
            return;

        final BeanBrowser bb = findBeanBrowser();
        bb.executeClearWebappAndRefresh(this,true);
    }

    public void onShowDeployProtocol( ActionEvent ae )
    {
        DeployprotocolUI.startAsPopup(this);
    }
    
    
    /**
     * Runs the refresh as work of the observer popup and the reload of the tools as its follow-up.
     */
    public void onReloadServer(ActionEvent ae)
    {
        if ( !Logic.ensureProjectCanBeDeployed(m_projectInfo, true ))
            return;

        final BeanBrowser bb = findBeanBrowser();
        final Editor this_editor = this;

        ObserverPopup op = DefaultScreens.getSessionAccess().getObserverPopup();
        final IObserver observer = op.prepare("Reloading web application...", "/editor/images/pictures/waiting_reload.png");
        BeanBrowserLogic.upgradeObserver(observer);
        
        Runnable r = new Runnable() {
            public void run()
            {
                bb.executeRefresh(this_editor, observer, false);
            }
        };
        Runnable rAfter = new Runnable() {
            public void run()
            {
                bb.executeReloadOfTools(this_editor);
            }
        };
        op.run(r,rAfter,900,350);
    }

    /**
     * The next preview resets client buffers, as the copied application may differ.
     */
    public void onCopyProject(ActionEvent ae)
    {
        if ( !Logic.ensureProjectCanBeDeployed(m_projectInfo, true ))
            return;

        m_nextPreviewWithResetBuffers = true;

        final BeanBrowser bb = findBeanBrowser();
        final Editor this_editor = this;

        ObserverPopup op = DefaultScreens.getSessionAccess().getObserverPopup();
        final IObserver observer = op.prepare("Copying web application...", "/editor/images/pictures/waiting_reload.png");
        BeanBrowserLogic.upgradeObserver(observer);
        
        Runnable r = new Runnable() {
            public void run()
            {
                bb.executeCopyProject(this_editor, observer, false);
            }
        };
        Runnable rAfter = new Runnable() {
            public void run()
            {
                bb.executeReloadOfTools(this_editor);
            }
        };
        op.run(r,rAfter,900,350);
    }

    /**
     * Deploys changed runtime files and then acts on the result: reload, hot deploy or just a
     * preview. The flags are set before the deploy check, so they stay set even when the check
     * fails.
     */
    public void onAutoReload(ActionEvent ae)
    {
        m_nextPreviewWithHotDeploy = false;
        m_nextPreviewWithResetBuffers = true;
        
        if ( !Logic.ensureProjectCanBeDeployed(m_projectInfo, true ))
            return;

        final BeanBrowser bb = findBeanBrowser();
        final Editor this_editor = this;
        ObserverPopup op = DefaultScreens.getSessionAccess().getObserverPopup();
        op.setDurationShowFinalMessages(1000);

        // Carries the follow-up action from the work runnable to the follow-up runnable.
        final ObjectHolder<ENUMDeploymentFollowOnAction> actionHolder = new ObjectHolder<ENUMDeploymentFollowOnAction>();        
        final IObserver observer = op.prepare("Deployment of web application...", "/editor/images/pictures/waiting_auto.png");
        BeanBrowserLogic.upgradeObserver(observer);
        
        Runnable r = new Runnable() {
            public void run()
            {
               ENUMDeploymentFollowOnAction action = bb.executeAutoReload(m_projectInfo, observer, true);
               actionHolder.setInstance(action);
            }
        };
        Runnable rAfter = new Runnable() {
            public void run()
            {
                // RELOAD and HOTDEPLOY reload the tools; HOTDEPLOY also marks the next preview for
                // hot deploy; NOTHING previews directly.
                switch ( actionHolder.getInstance() )
                {
                    case RELOAD:
                        bb.executeReloadOfTools(this_editor);
                        Statusbar.outputSuccess("Runtime files were updated - web application was restarted");
                        break;
                    case HOTDEPLOY:
                        m_nextPreviewWithHotDeploy = true;
                        bb.executeReloadOfTools(this_editor);
                        Statusbar.outputSuccess("Runtime files were updated - server classes were reloaded by hot-deployment");
                        break;
                    case NOTHING:
                        Statusbar.outputSuccess("Runtime files were updated");
                        onPreview(null);
                        break;
                    default:
                        break;
                }
                
            }
        };
        op.run(r,rAfter,900,350);  
        // Fired right after op.run returns.
        m_clearbuffertrigger.trigger();
    }
    
    /**
     * The next preview carries hot deploy and buffer reset parameters.
     */
    public void onHotDeployServer(ActionEvent ae)
    {
        if ( !Logic.ensureProjectCanBeDeployed(m_projectInfo, true ))
            return;

        m_nextPreviewWithHotDeploy = true;
        m_nextPreviewWithResetBuffers = true;

        final BeanBrowser bb = findBeanBrowser();
        final Editor this_editor = this;

        ObserverPopup op = DefaultScreens.getSessionAccess().getObserverPopup();
        final IObserver observer = op.prepare("Hot deployment of web application...", "/editor/images/pictures/waiting_hotdeploy.png");
        BeanBrowserLogic.upgradeObserver(observer);
        
        Runnable r = new Runnable() {
            public void run()
            {
               bb.executeHotDeploy(this_editor, observer, true);
            }
        };
        Runnable rAfter = new Runnable() {
            public void run()
            {
                bb.executeReloadOfTools(this_editor);
            }
        };
        op.run(r,rAfter,900,350);  
        m_clearbuffertrigger.trigger();
    }

    /**
     * Updates the flag and tab title only on real changes; a dirty page shows " *" after its
     * title.
     */
    public void setContentChanged(boolean value)
    {
        if ( value == mm_contentChanged )
            return;
        mm_contentChanged = value;
        String title = Logic.convertRelativeLaoyutFileNameIntoTabTitle(getPage());
        if ( mm_contentChanged )
            getWorkpage().setTitle(title+" *");
        else
            getWorkpage().setTitle(title);
    }
    public boolean getContentChanged()
    {
        return mm_contentChanged;
    }    
        
    /**
     * User can drop an expression into the reference of the selected node.
     * @param event
     */
    public void onReferenceExpressionDrop(ActionEvent event)
    {
        // we want to get a drop action - when available it is simply copied into the selected node
        if ( event instanceof BaseActionEventDrop )
        {
            // Only drops of "expression:" drags are handled, and only when the selected node has a
            // reference attribute.
            String dragInfo = ((BaseActionEventDrop)event).getDragInfo();
            if ( dragInfo.startsWith("expression:"))
            {
                String expression = dragInfo.substring("expression:".length());
                if ( m_selectedNode != null )
                {
                    if ( m_selectedNode.getReferenceAV() != null )
                    {
                        m_selectedNode.getReferenceAV().setValue(expression);
                    }
                }
            }
        }
    }
    
    /**
     * Each onBgpaintN picks the preset of the same index; onBgpaintProject goes back to the
     * project setting.
     */
    public void onBgpaint0(ActionEvent event){  m_previewBgpaint = BGPAINTS[0];   }
    public void onBgpaint1(ActionEvent event){  m_previewBgpaint = BGPAINTS[1];   }
    public void onBgpaint2(ActionEvent event){  m_previewBgpaint = BGPAINTS[2];   }
    public void onBgpaint3(ActionEvent event){  m_previewBgpaint = BGPAINTS[3];   }
    public void onBgpaint4(ActionEvent event){  m_previewBgpaint = BGPAINTS[4];   }
    public void onBgpaint5(ActionEvent event){  m_previewBgpaint = BGPAINTS[5];   }
    public void onBgpaint6(ActionEvent event){  m_previewBgpaint = BGPAINTS[6];   }
    public void onBgpaint7(ActionEvent event){  m_previewBgpaint = BGPAINTS[7];   }
    public void onBgpaint8(ActionEvent event){  m_previewBgpaint = BGPAINTS[8];   }
    public void onBgpaint9(ActionEvent event){  m_previewBgpaint = BGPAINTS[9];   }

    public void onBgpaintProject(ActionEvent event){  m_previewBgpaint = null;   }
    
    public String[] getBgpaints(){  return BGPAINTS;    }
    
    public void setStyleName( String value)
    {
        m_styleName = value;
    }
    public String getStyleName()
    {
        return m_styleName;
    }

    public ValidValuesBinding getStyleNameVVB()
    {
        return m_styneNameVVB;
    }
    
    /**
     * Opens the preview configuration once; the close callback clears the field, allowing it to
     * open again.
     */
    public void onOpenPreviewConfig( ActionEvent event )
    {
        if ( m_modelessPopup != null )
            return;
        m_modelessPopup = getOwningDispatcher().createModelessPopup();
        m_modelessPopup.open("/editor/editorpreviewconfig.jsp", 
                             "Preview Configuration",
                             500, 
                             500, new ModelessPopup.IModelessPopupListener()
            {
                public void reactOnPopupClosedByUser()
                {
                    m_modelessPopup.close();
                    m_modelessPopup = null;
                }
            });
        m_modelessPopup.setUndecorated(true);
        m_modelessPopup.setCloseonclickoutside(true);
    }
    
    /**
     * Tab 1 means preview with row visibility; the preview is rebuilt only when the setting
     * actually changes.
     */
    public void onViewTabbedLineAction( ActionEvent event )
    {
        boolean newValue = false;
        if ( m_viewTabbedLineValue == 1 )
            newValue = true;
        if ( newValue != getPreviewWithRowVisible())
        {
            setPreviewWithRowVisible(newValue);
            onPreview(null);
        }
    }

    
    public void onClose(ActionEvent event)
    {
        getWorkpageContainer().closeWorkpage(getWorkpage());
    }
    
    /**
     * Conversion works on the saved file, so it is refused while changes are unsaved; saving from
     * the tool closes it.
     */
    public void onConvertTextsAction( ActionEvent event )
    {
        try
        {    
            if ( mm_contentChanged )
            {
                Statusbar.outputAlert("Layout is not saved. Please save the layout before starting this function.");
                return;
            }
            final ConvertTextsToLiteralsUI ui = new ConvertTextsToLiteralsUI();
            openModalPopup(ui, "Convert texts into literals", 1000, 800, new ModalPopup.IModalPopupListener()
            {
                public void reactOnPopupClosedByUser()
                {
                    closePopup(ui);
                }
            });
            ui.prepare(m_page,m_fileMode,m_projectInfo, (ControlNode) m_ctree.getRootNode(), new ConvertTextsToLiteralsUI.IListener()
            {
                public void reactOnCancel()
                {
                    closePopup(ui);
                }
                public void reactOnSave()
                {
                    onSave(null);
                    closePopup(ui);
                }
            });            
        }
        catch (Throwable t )
        {
           Statusbar.outputError("Problem when calling expression management", ValueManager.getStackstraceString(t));
        }
    }
    
    
    /**
     * Opens the expression manager on the root of the tree.
     */
    public void onManageExpressionsAction( ActionEvent event )
    {
        try
        {    
            final ExpressionManagerUI ui = new ExpressionManagerUI();
            openModalPopup(ui, "Manage / Refactor expressions", 500, 700, new ModalPopup.IModalPopupListener()
            {
                public void reactOnPopupClosedByUser()
                {
                    closePopup(ui);
                }
            });
            ui.prepare(m_projectInfo, (ControlNode) m_ctree.getRootNode(), new ExpressionManagerUI.IListener()
            {
                public void reacOnCancel()
                {
                    closePopup(ui);
                }
                public void reacOnApply()
                {
                    closePopup(ui);
                }
            });
        }
        catch (Throwable t )
        {
           Statusbar.outputError("Problem when calling expression management", ValueManager.getStackstraceString(t));
        }
    }
    
    
    /**
     * Lets the user edit the layout's XML directly. A history snapshot is taken before the editor
     * opens; after take-over the tree is rebuilt from the text and a second snapshot is added, so
     * both states can be restored from the undo list.
     */
    public void onEditXMLAction( ActionEvent event )
    {
        try
        {    
            String historyXML = buildXML(true,false,false);
            m_backInfos.addPreviewVersion(historyXML, "Before starting direct XML editing");
                
            
            
            
            // The editor shows only the pretty-printed control elements, without the template or
            // page wrappers.
            String xml = writeCtreeXML(false,false);
            final JSPTextEditorUI ui = new JSPTextEditorUI();
            ui.prepare(xml, new JSPTextEditorUI.IListener() {
                public void reactOnTakeOver( String text )
                {
                    closePopup(ui);
                    // The tree is rebuilt from the edited text before the second snapshot is
                    // taken, so that version holds the result; the rebuilt tree differs from the
                    // file.
                    buildCtreeFromXML(text);
                    // buildCtreeFromXML marked the layout as unchanged, so it is marked changed
                    // again here.
                    contentChanged();
                    try
                    {
                        // A failure of this snapshot is logged and does not stop the preview.
                        String historyXML = buildXML(true,false,false);
                        m_backInfos.addPreviewVersion(historyXML, "After finishing direct XML editing");
                    }
                    catch (Throwable t)
                    {
                        CLog.L.log(CLog.LL_INF, "", t );
                    }
                    onPreview(null);
                }
                public void reactOnCancel()
                {
                    closePopup(ui);
                }
            });
            openModalPopup(ui, "Direct XML Editor", 800, 800, new ModalPopup.IModalPopupListener()
            {
                public void reactOnPopupClosedByUser()
                {
                    closePopup(ui);
                }
            });
        }
        catch (Throwable t )
        {
            Statusbar.outputError(t.toString());
        }
    }
    
    /**
     * Searches when the field is flushed.
     */
    public void onControlSearchTextAction( ActionEvent event )
    {
        if ( event instanceof BaseActionEventFlush )
        {
            findControlsForSearchText(m_controlSearchText);
        }
    }
    
    /**
     * Clearing the search removes all highlights.
     */
    public void onControlSearchTextClearAction( ActionEvent event )
    {
        m_controlSearchText = null;
        findControlsForSearchText(m_controlSearchText);
    }
    
    public boolean getControlSearchTextClearRendered()
    {
        if ( m_controlSearchText == null )
            return false;
        if ( m_controlSearchText.trim().length() == 0 )
            return false;
        return true;
    }
    
    /**
     * Points the layout's bean processing tag at the named class, creating that tag as first child
     * of the root when missing; with dispatcher d and class OrderUI the binding is "#{d.OrderUI}".
     * Only the class name enters the expression.
     */
    public void passPageBean( String packageName, String className, boolean withSaving )
    {
        ControlNode cn = (ControlNode) m_ctree.getRootNode();
        ControlNode pbn = cn.findFirstControlNodeWithTagName("t:beanprocessing");
        if ( pbn == null )
        {
           // The new tag is a leaf at the front of the page.
           pbn = new ControlNode(m_ctree.getRootNode(),"t:beanprocessing", 2, true );
        }
        String expression = "#{"+m_projectInfo.getDispatchername()+"."+className+"}";
        pbn.setAttribute("beanbinding",expression);
        if ( withSaving )
            save();
    }
    
    /**
     * After class creation the class is bound and the page saved.
     */
    public void onCreateJavaClassAction( ActionEvent event )
    {
        findBeanBrowser().openClassCreation(new BeanBrowser.IClassCreationCallback()
        {
            public void reactOnClassCreated( String packageName, String className )
            {
                passPageBean(packageName, className, true );
            }
        });
    }
    
    /**
     * Parameters are shown only for a selected node whose parameter UI has content.
     */
    public boolean getAvailableParamsUI()
    {
        if ( m_selectedNode == null )
            return false;
        if ( m_paramsUI.hasContent() )
            return true;
        return false;
    }
    
    public EditorParamsUI getParamsUI()
    {
        return m_paramsUI;
    }

    /**
     * Highlights all controls matching the text, reveals them and selects the first; null or blank
     * text only clears the highlights.
     */
    private void findControlsForSearchText(String text) {
        // empty the background of all controls
        List<ControlNode> allNodes = new ArrayList<>();
        // The root itself is not included, only its descendants.
        for (Object o : m_ctree.getRootNode().getChildNodes())
            ((ControlNode) o).exportToList(allNodes);
        for (ControlNode cn : allNodes)
            cn.m_background = null;
        if (text == null)
            return;
        if (text.trim().length() == 0)
            return;
        // now seek the ones that match the search
        List<ControlNode> matchingNodes = new ArrayList<>();
        // Matching compares lower-cased forms of text and values.
        String lowerCaseText = ValueManager.toLowerCaseId(text);
        for (ControlNode cn : allNodes) {
            if (cn.checkIfControlMatchesText(lowerCaseText))
                matchingNodes.add(cn);
        }
        // Everything is collapsed first, then each match is revealed, last match first.
        if (matchingNodes.size() > 0) {
            for (Object o : m_ctree.getRootNode().getChildNodes())
                ((ControlNode) o).closeAllSubnodes();
            for (int i = matchingNodes.size() - 1; i >= 0; i--) {
                ControlNode cn = matchingNodes.get(i);
                cn.m_background = "#C0C0FF50";
                m_ctree.ensureItemToBeDisplayed(cn);
            }
            m_ctree.deselectCurrentSelection();
            // The first match in tree order becomes the selection.
            m_ctree.selectItem(matchingNodes.get(0));
        }
    }

    /**
     * Replaces the tree with the file's current content and previews it. The file content is
     * recorded as an undo entry first, so it can be returned to; failures only show an error.
     */
    private void refreshPageFromFileSystem() {
        try {
            String xml = FileManager.readUTF8File(getJspFileDirectory() + m_page, false);
            m_backInfos.addUndoVersion(xml, "Page refreshed from file system");
            // The tree now equals the file, so the unchanged state set by buildCtree fits.
            buildCtree(xml);
            preview(false, false, "Page refreshed from file system", false);
            updateLastSaveStamp();
        } catch (Throwable t) {
            Statusbar.outputError("Problem when refreshing page from file system");
        }
    }

    /**
     * Depth-first search from node for the first node whose id suffix matches fullId, after the
     * repeat suffix has been stripped.
     */
    private ControlNode findControlNodeById(FIXGRIDTreeItem node, String fullId) {
        fullId = updateIdIfRepeat(fullId);
        if (node instanceof ControlNode) {
            if (((ControlNode) node).checkIfNodeFitsToId(fullId))
                return (ControlNode) node;
        }
        Iterator<FIXGRIDTreeItem> iter = node.getChildNodes().iterator();
        while (iter.hasNext()) {
            ControlNode cn = (ControlNode) iter.next();
            ControlNode result = findControlNodeById(cn, fullId);
            if (result != null)
                return result;
        }
        return null;
    }

    /**
     * Parses the XML part of a page file into the tree.
     */
    private void buildCtree(String jsp) {
        jsp = PageReader.isolateXML(jsp, true);
        buildCtreeFromXML(jsp);
    }

    /**
     * Replaces all children of the root by the parsed elements and opens them all; parse failures
     * are thrown as RuntimeException.
     */
    private void buildCtreeFromXML(String xml) {
        // The root stays; only its children are replaced, and the tree scrolls back to the top.
        m_ctree.getRootNode().removeAllChildNodes();
        m_ctree.setSbvalue(0);
        try {
            SAXParser saxParser = SAXParserCreator.createSAXParser();
            InputSource is = new InputSource(new StringReader(xml));
            JspParser parser = new JspParser();
            // The root is pushed first so top-level elements become its children.
            parser.m_nodeStack.push(m_ctree.getRootNode());
            saxParser.parse(is, parser);
            // Attribute values set during parsing mark the layout as changed; the freshly loaded
            // tree is reset to unchanged here.
            setContentChanged(false);
            openAllNodes();
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * Opens every top-level node and all its descendants.
     */
    private void openAllNodes() {
        List<FIXGRIDTreeItem> topNodes = m_ctree.getRootNode().getChildNodes();
        for (FIXGRIDTreeItem topNode : topNodes) {
            ((ControlNode) topNode).openAllSubnodes();
        }
    }

    /**
     * Generates g_1, g_2 and so on from m_componentCounter for newly created nodes.
     */
    private String getNewComponentId() {
        m_componentCounter++;
        return "g_" + m_componentCounter;
    }

    /**
     * Folder "Input Fields" maps to images/folder_inputfields.gif: lower-cased, blanks removed.
     */
    private String getImageForFolder(String folderText) {
        String imageName = "folder_" + folderText.toLowerCase() + ".gif";
        imageName = imageName.replace(" ", "");
        return "images/" + imageName;
    }

    /**
     * Creates the session if none exists yet.
     */
    private HttpSession getCurrentHttpSession(FacesContext context) {
        ExternalContext extContext = context.getExternalContext();
        HttpSession session = (HttpSession) extContext.getSession(true);
        return session;
    }

    /**
     * Builds and stores the preview URL; a null URL, as in explicit-only mode for implicit
     * previews, leaves the preview unchanged with a warning.
     */
    private void preview(boolean implicit, boolean withHistory, String text, boolean refreshLayoutBuffer) {
        String url = createPreviewUrl(implicit, withHistory, text, refreshLayoutBuffer);
        if (url != null) {
            m_previewUrl = ValueManager.encodeIntoValidURL(url);
            Statusbar.outputMessage("Preview done");
        } else {
            Statusbar.outputWarning("Preview not executed");
        }
    }

    /**
     * Builds the preview: history snapshot, preview XML, a temporary file in the deployment, the
     * around page, and the URL that shows them. Errors are shown and rethrown as Error.
     */
    private String createPreviewUrl(boolean implicit, boolean withHistory, String text, boolean refreshLayoutBuffer) {
        try {
            String resultPreviewUrl = null;
            // A random stamp makes each preview file name new.
            String stamp = UniqueIdCreator.createRandomId();
            // generate the XML that is kept in the history
            String historyXML = buildXML(true, false, false);
            // The snapshot is taken before the explicit-only check, so implicit previews still
            // enter the history.
            if (withHistory)
                m_backInfos.addPreviewVersion(historyXML, text);
            // generate plain XML, this is used to be written into the preview file
            String xml = null;
            // The preview XML uses g_ccpreview_ ids and editor references; row visibility adds the
            // preview enhancements.
            if (!m_tools.getPreviewWithRowVisible()) {
                xml = buildXML(true, true, false);
            } else {
                xml = buildXML(true, true, true);
            }
            // if it is not explicit preview then return null (we did not generate the
            // preview due to NON EXPLICIT mode)
            if (implicit && m_onlyExplicitPreview)
                return null;
            // enhance for special preview modes if necessary
            if (m_tools.getPreviewWithRowVisible())
                xml = EditorPreviewXMLEnhancerWysiwygPreview.enhanceXMLForPreview(xml);
            // A mode can make all controls rendered in the preview.
            if (m_tools.getPreviewWithRenderedTrue())
                xml = EditorPreviewXMLEnhancerRenderedTrue.enhanceXMLForPreview(xml);
            // write temporary preview file into the deployment
            String previewName = m_page.replace(".jsp", "_ZZZZZ_" + stamp + ".jsp");
            // Page a/b.jsp becomes a/b_ZZZZZ_<stamp>.jsp; a .xml page gets the same insertion.
            previewName = previewName.replace(".xml", "_ZZZZZ_" + stamp + ".xml");
            if (m_fileMode == ENUMFileMode.WEBCONTENT) {
                // Older preview files of the page's directory are deleted before the new one is
                // written.
                removeTempFiles(m_projectDeployDirectory);
                String previewFileName = m_projectDeployDirectory + previewName;
                CLog.L.log(CLog.LL_INF, "Wrting temporary file: " + previewFileName);
                FileManager.ensureDirectoryForFileExists(previewFileName);
                FileManager.writeUTF8File(previewFileName, xml, true);
                CLog.L.log(CLog.LL_INF, "WRITING FILE: " + previewFileName);
            } else if (m_fileMode == ENUMFileMode.SOURCES) {
                String deployDirectoryName = Logic.getDeploymentClassesDirectoryForFile(m_projectInfo, previewName);
                removeTempFiles(deployDirectoryName);
                String previewFileName = deployDirectoryName + previewName;
                CLog.L.log(CLog.LL_INF, "Wrting temporary file: " + previewFileName);
                FileManager.ensureDirectoryForFileExists(previewFileName);
                FileManager.writeUTF8File(previewFileName, xml, true);
                CLog.L.log(CLog.LL_INF, "WRITING FILE: " + previewFileName);
            }
            // write around file into the deploy directory

            String aroundXml = readCceditaroundJsp();
            // The around page always goes into the deployment root, and writeAroundFile skips the
            // write when the content is unchanged.
            String aroundFileName = m_projectDeployDirectory + "zz_cceditoraround.jsp";
            writeAroundFile(aroundFileName, aroundXml);
            String aroundName = "zz_cceditoraround.jsp";

            // build the preview URL
            if (m_pageType == 0) {
                // Rich pages are shown through the around page, which gets the preview page name,
                // style and project as parameters; the datestamp makes every URL distinct.
                resultPreviewUrl = findProtocol() + "://" + m_projectHost + "/" + m_projectContextRoot + "/faces/" + aroundName + "?cc_preview=true" + "&ccaroundoutestpage=/" + previewName + "&ccpreviewpagename=/" + previewName + "&ccstyle=" + m_styleName + "&ccpreviewprojectinfo=" + m_projectInfo.getProjectdirectory()
                        + "&datestamp=" + (new Date()).getTime();
                // Set when the preview follows a reload started by this editor.
                if (refreshLayoutBuffer) {
                    resultPreviewUrl += "&cc_clearLayoutBuffer=true";
                }
                // User preview parameters are only added for rich pages.
                if (m_previewURLParameters.getValue() != null)
                    resultPreviewUrl += "&" + m_previewURLParameters.getValue();

            } else if (m_pageType == 1) {
                // HTML pages are shown directly without the around page.
                resultPreviewUrl = findProtocol() + "://" + m_projectHost + "/" + m_projectContextRoot + "/faces/" + previewName + "?cc_preview=true" + "&ccstyle=" + m_styleName + "&datestamp=" + (new Date()).getTime();
            }
            // the hot deploy flag only applies to the next preview
            if (m_nextPreviewWithHotDeploy) {
                // The flag is cleared after this request's render phase, so every preview URL
                // built during the request carries the parameter.
                resultPreviewUrl += "&cc_hotdeploy=true";
                PhaseManager.runAfterRenderResponsePhase(new Runnable() {
                    public void run() {
                        m_nextPreviewWithHotDeploy = false;
                    }

                });
            }
            // the same for resetting the buffers
            if (m_nextPreviewWithResetBuffers) {
                resultPreviewUrl += "&ccresetbuffers=true";
                PhaseManager.runAfterRenderResponsePhase(new Runnable() {
                    public void run() {
                        m_nextPreviewWithResetBuffers = false;
                    }

                });
            }
            // The stored URL is encoded before it is returned.
            resultPreviewUrl = ValueManager.encodeIntoValidURL(resultPreviewUrl);
            return resultPreviewUrl;

        } catch (Exception exc) {
            Statusbar.outputError(exc.toString());
            throw new Error(exc);
        }

    }

    /**
     * Reads the around page; projects whose version sorts before 20240111 get the older variant.
     * The comparison is on strings, which orders equal-length digit versions by date, so 20231201
     * gets the older one.
     */
    private String readCceditaroundJsp() {
        String result = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/cceditoraround.jsp", true);
        try {
            m_projectInfo.getCurrentDesignTimeClassLoader();
            String projectVersion = Logic.readProjectVersionByClassLoader(m_projectInfo);
            if (projectVersion.compareTo("20240111") < 0)
                result = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/cceditoraround_before20240111.jsp", true);
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Could not read project version", t);
        }
        return result;
    }

    public String getJSPFileName() {
        return Logic.getResourceFileName(m_projectInfo, m_page, m_fileMode);
    }

    /**
     * Empty text means the project's preview background.
     */
    public void setPreviewBgpaint(String value) {
        m_previewBgpaint = value;
        if ("".equals(m_previewBgpaint))
            m_previewBgpaint = null;

    }

    /**
     * Falls back to the project's preview background.
     */
    public String getPreviewBgpaint() {
        if (m_previewBgpaint != null)
            return m_previewBgpaint;
        return m_projectInfo.getPreviewbgpaint();
    }

    /**
     * Writes the layout to the page file and the deployment, previews it and marks it unchanged. A
     * read-only file is not written: the configured command line is prepared and triggered on the
     * client instead. Errors are shown and rethrown as Error.
     */
    private void save() {
        try {
            // This is the non-preview XML, with g_ ids and without editor references.
            String xml = buildXML(true, false, false);
            // The save snapshot is always added, even when equal to the newest entry.
            m_backInfos.addSaveVersion(xml, "Save was called");
            // save the jsp itself (normal writing)

            FileManager.ensureDirectoryForFileExists(getJspFileDirectory() + m_page);
            // only write if the page is writeable
            if (m_projectInfo.getCommandlinefilenotwriteable() != null) {
                // The writability check only runs when a command line for read-only files is
                // configured.
                File file = new File(getJspFileDirectory() + m_page);
                if (!file.canWrite()) {
                    // configure command line and trigger it
                    m_commandLine = m_projectInfo.getCommandlinefilenotwriteable();
                    // For C:\p\web\a\b.jsp the placeholders become abspath C:\p\web\a, drive C:
                    // and relfile a\b.jsp; without ":\" in the path the drive keeps its not-set
                    // text.
                    String absfile = file.getAbsolutePath();
                    int lastSeparator = absfile.lastIndexOf(File.separatorChar);
                    String abspath = "abspath_not_set";
                    if (lastSeparator >= 0)
                        abspath = absfile.substring(0, lastSeparator);
                    int driveSeparator = absfile.indexOf(":\\");
                    String drive = "absdrive_not_set";
                    if (driveSeparator >= 0)
                        drive = absfile.substring(0, driveSeparator + 1);
                    String relfile = m_page.replace('/', File.separatorChar);
                    m_commandLine = m_commandLine.replace("@@absfile@@", absfile);
                    m_commandLine = m_commandLine.replace("@@abspath@@", abspath);
                    m_commandLine = m_commandLine.replace("@@drive@@", drive);
                    m_commandLine = m_commandLine.replace("@@relfile@@", relfile);
                    // The CSV's first part is the command and the rest are re-encoded as
                    // arguments; a single part leaves the arguments null.
                    String[] clParts = ValueManager.decodeCSV(m_commandLine);
                    m_commandLine = clParts[0];
                    m_commandLineArguments = null;
                    if (clParts.length > 1) {
                        String[] clParams = new String[clParts.length - 1];
                        for (int i = 1; i < clParts.length; i++)
                            clParams[i - 1] = clParts[i];
                        m_commandLineArguments = ValueManager.encodeCSV(clParams);
                    }
                    m_commandLineTrigger.trigger();
                    Statusbar.outputError("File was NOT saved - it is not writeable yet. Please ensure that file is writeable.");
                    // Nothing was written, so the layout stays marked as changed.
                    return;
                }
            }
            // The file is written in UTF-8 into the directory for the file mode.
            String jspFileName = getJspFileDirectory() + m_page;
            FileManager.writeUTF8File(jspFileName, xml, true);
            // extract style if the page is a style definition
            extractStyle(jspFileName);
            // Taking the new file time right after writing keeps the own save from counting as an
            // outside change.
            updateLastSaveStamp();
            // save it also into the deployment directories
            if (m_fileMode == ENUMFileMode.WEBCONTENT) {
                // Web content pages are also copied into the deploy directory, making them
                // writable first.
                FileManager.ensureDirectoryForFileExists(m_projectDeployDirectory + m_page);
                FileManager.ensureFileIsWriteable(m_projectDeployDirectory + m_page, false);
                FileManager.writeUTF8File(m_projectDeployDirectory + m_page, xml, true);
            } else if (m_fileMode == ENUMFileMode.SOURCES) {
                // Source pages go into the class directory and the deployment's classes directory.
                FileManager.ensureDirectoryForFileExists(m_projectInfo.getJavaclassdirectory() + m_page);
                FileManager.ensureFileIsWriteable(m_projectInfo.getJavaclassdirectory() + m_page, false);
                FileManager.writeUTF8File(m_projectInfo.getJavaclassdirectory() + m_page, xml, true);
                String deployClassDir = Logic.getDeploymentClassesDirectoryForFile(m_projectInfo, m_page);
                FileManager.ensureDirectoryForFileExists(deployClassDir + m_page);
                FileManager.ensureFileIsWriteable(deployClassDir + m_page, false);
                FileManager.writeUTF8File(deployClassDir + m_page, xml, true);
            }
            // The save snapshot is already in the history, so the preview adds none.
            preview(false, false, "Preview within save was called", false);
            setContentChanged(false);
            // status bar confirmation
            Statusbar.outputMessage("Saved document " + jspFileName);
            // The bus message tells other parts of the tools about the saved page.
            sendAsynchMessage();
            // in some cases page beans have to be copied into temporary classes classpath:
            Logic.executePageBeanCopyIfRequired(m_projectInfo, m_page);
            // tell Eclipse to refresh the sources
            if (m_fileMode == ENUMFileMode.WEBCONTENT)
                Logic.triggerSrcUpdateInEclipse(m_projectInfo);
            // finally update the position reference within the bean browser
            findBeanBrowser().updatePosition(m_projectInfo, m_page);
            // make sure that changes are updated in all areas
            ThreadData.getInstance().registerChangeUpdatingAllAreas();
        } catch (Exception exc) {
            // Before rethrowing, the error is shown in the status bar.
            Statusbar.outputError(exc.toString());
            throw new Error(exc);
        }
    }

    /**
     * Pages whose file name starts with "styledef_" are also turned into style files; errors there
     * are logged and do not stop the save.
     */
    private void extractStyle(String jspFileName) {
        try {
            File f = new File(jspFileName);
            String simpleFileName = f.getName();
            if (!simpleFileName.startsWith("styledef_"))
                return;
            TransferPageIntoStyle.transferFile(m_projectInfo, f.getAbsolutePath());
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Error occurred when extracting style information", t);
            CLog.L.log(CLog.LL_ERR, "Normal page processing will be continued. But check if something happened to extracted style files.");
        }
    }

    /**
     * Builds the full page text: template with tag libraries and relative root path, and the tree
     * written between its content markers with the page wrappers of the write format. The template
     * must contain both content markers.
     */
    private String buildXML(boolean asPage, boolean asPreview, boolean withPreviewEnhancements) throws IOException {
        // Ids are assigned in the tree itself before writing, so generated ids stay in the nodes
        // afterwards.
        m_idCounter = findInitialIdCounter();
        assignUniqueIds(m_ctree.getRootNode(), asPreview, new HashSet<>());
        // build and return result
        String template = readTemplate();
        // Tag library lines or namespaces replace their placeholder.
        template = replaceTagLibrariesInTemplate(template, null);
        // determine relative root path
        StringBuffer rrp = new StringBuffer();
        // Counts the '/' after the first character: a/b/c.jsp yields "../../", and a leading '/'
        // is not counted.
        int lastIndex = 1;
        while (true) {
            lastIndex = m_page.indexOf('/', lastIndex);
            if (lastIndex < 0)
                break;
            lastIndex++;
            rrp.append("../");
        }
        template = template.replace("@@relativerootpath@@", rrp.toString());
        // find the injection points
        int indexContentBegin1 = template.indexOf("<!-- ========== CONTENT BEGIN ========== -->");
        // Everything between the begin and end markers is replaced, including the markers
        // themselves.
        int indexContentBegin2 = template.indexOf("<!-- ========== CONTENT BEGIN ========== -->") + "<!-- ========== CONTENT BEGIN ========== -->".length();
        int indexContentEnd1 = template.indexOf("<!-- ========== CONTENT END ========== -->");
        int indexContentEnd2 = template.indexOf("<!-- ========== CONTENT END ========== -->") + "<!-- ========== CONTENT END ========== -->".length();
        StringWriter writer = new StringWriter();
        writer.write(template.substring(0, indexContentBegin1));
        writer.write("\n");
        // JSP output wraps the content in view, form and a subview; asPage controls the first two.
        if (m_layoutWriteFormat == ENUMLayoutWriteFormat.JSP) {
            if (asPage) {
                writer.write("<f:view>\n");
                writer.write("<h:form>\n");
            }
            // The subview id comes from the page path: a/b.jsp gives a_bg_sv.
            writer.write("<f:subview id=\"" + m_page.replace('/', '_').replace('\\', '_').replace(".jsp", "") + "g_sv\">\n");
            if (m_pageType == 1) {
                writer.write("<t:htpageaddons1 id=\"g_pa1\"/>\n");
            }
        }
        // Only the root's children are written; the root tag comes from the wrappers.
        Iterator iter = m_ctree.getRootNode().getChildNodes().iterator();
        while (iter.hasNext()) {
            ControlNode cn = (ControlNode) iter.next();
            cn.writeXML(writer, asPreview, withPreviewEnhancements);
        }
        // Rich and UI5 pages get the page addons; HTML pages get the second HTML addons.
        if (m_layoutWriteFormat == ENUMLayoutWriteFormat.JSP) {
            if (m_pageType == 0 || m_pageType == 2) {
                writer.write("<t:pageaddons id=\"g_pa\"/>\n");
            }
            if (m_pageType == 1) {
                writer.write("<t:htpageaddons2 id=\"g_pa2\"/>\n");
            }
            writer.write("</f:subview>\n");
            if (asPage) {
                writer.write("</h:form>\n");
                writer.write("</f:view>\n");
            }
        }
        // The template part after the end marker follows the content.
        writer.write(template.substring(indexContentEnd2));
        String result = writer.toString();
        // final rectification of the line breaks
        result = ValueManager.rightSizeLineBreaks(result);
        return result;
    }

    /**
     * Picks the template: the page's own template when set, otherwise the HTML template or the JSP
     * or XML page template by write format.
     */
    private String readTemplate() {
        String template = null;
        if (m_generationTemplate == null) {
            if (m_pageType != 1) {
                if (m_layoutWriteFormat == ENUMLayoutWriteFormat.JSP)
                    template = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/template_page.jsp", true);
                else
                    template = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/template_page_asxml.jsp", true);
            } else
                template = new ClassloaderReader().readUTF8File("org/daltenia/editor/resources/template_htpage.jsp", true);
        } else {
            template = new ClassloaderReader().readUTF8File(m_generationTemplate, true);
        }
        // preexecute some known variables in the template
        if (m_pageType == 1) {
            // HTML templates get the style paths of the project.
            template = template.replace("@@htstylepath@@", m_projectInfo.getHtStylePath());
            template = template.replace("@@htpdastylepath@@", m_projectInfo.getHtPdaStylePath());
        }
        return template;
    }

    /**
     * Writes only the control elements, pretty-printed, without template or wrappers.
     */
    private String writeCtreeXML(
            boolean asPreview,
            boolean withPreviewEnhancements)
            throws IOException {
        StringWriter writer = new StringWriter();
        Iterator iter = m_ctree.getRootNode().getChildNodes().iterator();
        while (iter.hasNext()) {
            ControlNode cn = (ControlNode) iter.next();
            cn.writeXML(writer, asPreview, withPreviewEnhancements, true);
        }
        return writer.toString();
    }

    /**
     * Start value for id generation: 0 when generated ids are not kept, otherwise the highest g_N
     * + 1. Ids g_3, g_12 and g_x give 13, since g_x decodes to 0; assignUniqueIds increments
     * before use, so the first new id is then g_14.
     */
    private int findInitialIdCounter() {
        if (!m_projectInfo.getKeepGeneratedIds())
            return 0;
        List<ControlNode> cns = new ArrayList<ControlNode>();
        ((ControlNode) m_ctree.getRootNode()).dumpIntoList(cns);
        int highestGid = 0;
        for (ControlNode cn : cns) {
            String cnId = cn.getId();
            if (cnId == null)
                continue;
            if (cnId.startsWith("g_")) {
                try {
                    // g_ccpreview_ ids decode to 0 and do not raise the start.
                    int gid = ValueManager.decodeInt(cnId.substring(2), 0);
                    if (gid > highestGid)
                        highestGid = gid;
                } catch (Throwable t) {
                    // nothing to do
                }
            }
        }
        return highestGid + 1;
    }

    private String replaceTagLibrariesInTemplate(
            String template,
            ENUMLayoutWriteFormat format) {
        if (format == null)
            format = m_layoutWriteFormat;
        if (format == ENUMLayoutWriteFormat.JSP)
            template = replaceTagLibrariesInTemplate_JSP(template);
        else
            template = replaceTagLibrariesInTemplate_XML(template);
        return template;
    }

    /**
     * Declares one XML namespace per tag prefix used in the layout, with the prefix put into a
     * fixed URL pattern.
     */
    private String replaceTagLibrariesInTemplate_XML(
            String template) {
        // The root's prefix is included, as the collection starts at the root.
        Set<String> prefixes = collectAllLibraryPrefixesOfLayout();
        StringBuffer nameSpaces = new StringBuffer();
        for (String prefix : prefixes) {
            String xmlns = "xmlns:${prefix}=\"http://www.captaincasa.com/controllibrary/${prefix}\" ";
            xmlns = xmlns.replace("${prefix}", prefix);
            nameSpaces.append(xmlns);
        }
        template = template.replace("${namespaces}", nameSpaces);
        return template;
    }

    /**
     * Every distinct prefix of the tree, the root node included.
     */
    private Set<String> collectAllLibraryPrefixesOfLayout() {
        Set<String> result = new HashSet<String>();
        List<ControlNode> allNodes = new ArrayList<ControlNode>();
        ((ControlNode) m_ctree.getRootNode()).dumpIntoList(allNodes);
        for (ControlNode node : allNodes) {
            result.add(node.getTagPrefix());
        }
        return result;
    }

    /**
     * One taglib line per JSF control library known to the repository, whether or not the page
     * uses it.
     */
    private String replaceTagLibrariesInTemplate_JSP(
            String template) {
        ComponentRepository.TLDInfo[] tlds = ComponentRepository.getDesignTimeTLDInfos();
        StringBuffer tldsSB = new StringBuffer();
        for (int i = 0; i < tlds.length; i++) {
            if (tlds[i].isTypeJSFControlLibary()) {
                tldsSB.append("<%@taglib prefix=\"" + tlds[i].getPrefix()
                        + "\" uri=\"" + tlds[i].getUri() + "\"%>\n");
            }
        }
        template = template.replace("@@taglibraries@@", tldsSB.toString());
        return template;
    }

    /**
     * Gives every node except the t:page root a unique id, walking in pre-order. User-entered ids
     * are kept as they are; generated ids survive only when kept ids are on, they are still unique
     * and they are not preview ids.
     */
    private void assignUniqueIds(
            FIXGRIDTreeItem node,
            boolean asPreview,
            Set<String> gids) {
        if (node instanceof ControlNode) {
            ControlNode cn = (ControlNode) node;
            String id = cn.getId();
            if (!cn.getTag().equals("t:page")) {
                // Only empty or generated (g_) ids may be replaced.
                if (id == null || id.trim().equals("") || id.startsWith("g_")) {
                    // id is not entered
                    if (!m_projectInfo.getKeepGeneratedIds())
                        id = null;
                    if (id != null && id.trim().length() == 0)
                        id = null;
                    // The first node in tree order keeps a duplicate generated id; later ones get
                    // new ids.
                    if (id != null && gids.contains(id))
                        id = null;
                    // Preview builds write g_ccpreview_ ids into the nodes, so a following normal
                    // build replaces them.
                    if (id != null && id.startsWith("g_ccpreview_"))
                        id = null;

                    // Preview builds use the g_ccpreview_ form, so preview ids never equal saved
                    // ids.
                    if (id == null) {
                        m_idCounter++;
                        if (!asPreview)
                            id = "g_" + m_idCounter;
                        else
                            id = "g_ccpreview_" + m_idCounter;
                        // Assigning ids does not mark the layout as changed.
                        cn.setId(id, false);
                    }
                }
            }
            // All ids are recorded, user-entered ones too, so a later generated id equal to one of
            // them is replaced.
            gids.add(id);
        }
        for (int i = 0; i < node.getChildNodes().size(); i++) {
            assignUniqueIds((FIXGRIDTreeItem) node.getChildNodes().get(i),
                    asPreview,
                    gids);
        }
    }

    /**
     * Removes the nodes of the current selection.
     */
    private void removeSelectedControlNodes() {
        removeControlNodes(m_ctree.getSelectedItems());
    }

    /**
     * Removes the given nodes and previews. At least one top-level node must stay unselected,
     * judged by the current selection rather than the given set.
     */
    private void removeControlNodes(
            Set<ControlNode> nodesToBeRemoved) {
        // check if all top nodes (beneath root) are selected
        boolean allTopsSelected = true;
        for (FIXGRIDTreeItem top : m_ctree.getRootNode().getChildNodes()) {
            if (!top.getSelected()) {
                allTopsSelected = false;
                break;
            }
        }
        if (allTopsSelected) {
            Statusbar
                    .outputError("You cannot remove all top components of your layout. One component needs to remain as anchor.");
            return;
        }

        // Removing each node also removes its descendants with it.
        contentChanged();
        for (ControlNode selectedNode : nodesToBeRemoved) {
            selectedNode.removeNode();
        }
        // The attribute rows of the removed selection are cleared.
        m_alist.getItems().clear();
        preview(true, true, "Nodes were removed: "
                + buildTextForNodes(nodesToBeRemoved), false);
        m_ctree.deselectCurrentSelection();
    }

    /**
     * Opens the search popup for the selected node, whose callbacks add the chosen control beside
     * or inside it and close the popup.
     */
    private void openSearchPopupForControlNode() {
        final EditorSearch es = new EditorSearch();
        String controlName = m_selectedNode.getTag();
        String parentControlName = ((ControlNode) m_selectedNode
                .getParentNode()).getTag();
        es.prepare(controlName,
                   parentControlName,
                   m_controlScenarioFilter,
                   new EditorSearch.IListener() {

                       public void reactOnAddBelowLast(
                               String controlName) {
                           processAddSubTag(m_selectedNode,
                                   controlName,
                                   false,
                                   null,
                                   null,
                                   true);
                           closePopup(es);
                       }

                       public void reactOnAddBelowFirst(
                               String controlName) {
                           processAddSubTag(m_selectedNode,
                                   controlName,
                                   true,
                                   null,
                                   null,
                                   true);
                           closePopup(es);
                       }

                       public void reactOnAddAsideInfront(
                               String controlName) {
                           processAddSideTag(m_selectedNode, controlName, true);
                           closePopup(es);
                       }

                       public void reactOnAddAsideBehind(
                               String controlName) {
                           processAddSideTag(m_selectedNode,
                                   controlName,
                                   false);
                           closePopup(es);
                       }

                   });
        // The popup is positioned by its right reference.
        ModalPopup mp = openModalPopup(es,
                                       "Find & add control",
                                       600,
                                       400,
                                       new ModalPopup.IModalPopupListener() {

                                           public void reactOnPopupClosedByUser() {
                                               closePopup(es);
                                           }

                                       });
        mp.setLeftTopReferenceRight();
    }

    /**
     * Writes the top-level selected nodes, each with all descendants, into the shared clipboard on
     * the Tools owner, wrapped in a copypaste element that JspParser skips on paste. False when
     * the selection spans parents or writing fails.
     */
    private boolean copyControlNode() {
        if (!checkIfSelectionBelowSameParentNode()) {
            Statusbar
                    .outputError("All nodes need to be located below one and the same parent component to perform this operation");
            return false;
        }
        // Selected descendants of selected nodes are not copied again, since they come with their
        // ancestor.
        List<ControlNode> copiedNodes = findSelectedTopNodes();
        try {
            StringWriter writer = new StringWriter();
            XMLWriter.writer_startElement(writer, null, "copypaste");
            XMLWriter.writer_closeStartElement(writer, null);
            for (ControlNode copiedNode : copiedNodes) {
                copiedNode.writeXML(writer, false, false);
            }
            XMLWriter.writer_endElement(writer, null, "copypaste");
            Tools t = (Tools) getOwningDispatcher().getTopOwner();
            // The clipboard lives on the top owner, so it is shared by all editors of that owner.
            t.setCopiedControlNodes(writer.toString());
            return true;
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Error writing copied nodes to XML", t);
            return false;
        }
    }

    /**
     * Same clipboard format for given nodes, without selection checks.
     */
    private boolean copyControlNode(
            ControlNode... cns) {
        try {
            StringWriter writer = new StringWriter();
            XMLWriter.writer_startElement(writer, null, "copypaste");
            XMLWriter.writer_closeStartElement(writer, null);
            for (ControlNode cn : cns) {
                cn.writeXML(writer, false, false);
            }
            XMLWriter.writer_endElement(writer, null, "copypaste");
            Tools t = (Tools) getOwningDispatcher().getTopOwner();
            t.setCopiedControlNodes(writer.toString());
            return true;
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Error writing copied nodes to XML", t);
            return false;
        }
    }

    /**
     * Puts ready XML text, such as palette content, into the clipboard inside the same wrapper.
     */
    private boolean copyControlNodeXML(
            String xml) {
        try {
            StringWriter writer = new StringWriter();
            XMLWriter.writer_startElement(writer, null, "copypaste");
            XMLWriter.writer_closeStartElement(writer, null);
            XMLWriter.writer_writeFormattedText(writer, null, xml);
            XMLWriter.writer_endElement(writer, null, "copypaste");
            Tools t = (Tools) getOwningDispatcher().getTopOwner();
            t.setCopiedControlNodes(writer.toString());
            return true;
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Error writing copied nodes to XML", t);
            return false;
        }
    }

    /**
     * Pastes the clipboard into a paint area at a pixel position: parses it under a throwaway
     * parent, optionally initializes the controls, sets every pasted top node to the same x and y,
     * places them as children of cn, selects them and previews. Failures are logged and return
     * false.
     */
    private boolean pasteControlNodeAbs(
            ControlNode cn,
            int pixelPosX,
            int pixelPosY,
            boolean initializeControls) {
        Tools t = (Tools) getOwningDispatcher().getTopOwner();
        String xml = t.getCopiedControlNodes();
        if (xml == null) {
            Statusbar.outputError("No information for paste-operation available.");
            return false;
        }
        CLog.L.log(CLog.LL_INF, "Drop information:\r\n" + xml);
        try {
            JspParser parser = new JspParser();
            SAXParser saxParser = SAXParserCreator.createSAXParser();
            InputSource is = new InputSource(new StringReader(xml));
            // The throwaway parent has a tag without colon and only collects the parsed nodes.
            ControlNode topOfStack = new ControlNode(null);
            topOfStack.setTag("dummycopypaste");
            parser.m_nodeStack.push(topOfStack);
            saxParser.parse(is, parser);
            ControlNode[] cns = new ControlNode[topOfStack.getChildNodes()
                    .size()];
            topOfStack.getChildNodes().toArray(cns);
            if (initializeControls) {
                for (ControlNode cnn : cns)
                    initializeControlNode(cnn);
            }
            // Every pasted top node gets the same position.
            for (ControlNode cnn : cns) {
                cnn.setAttribute("x", "" + pixelPosX);
                cnn.setAttribute("y", "" + pixelPosY);
            }
            // With both modifiers false, allowed children are appended at the end and allowed
            // siblings go behind the target.
            boolean success = placeControl(cn, cns, false, false);
            if (!success)
                throw new Error("Problems when placing control");
            // The pasted nodes replace the selection.
            m_ctree.deselectCurrentSelection();
            for (ControlNode child : cns) {
                m_ctree.selectAndFocusItem(child);
            }
            preview(true, true, "Pasting of nodes: " + buildTextForNodes(Arrays.asList(cns)), false);
            return true;
        } catch (Throwable thr) {
            CLog.L.log(CLog.LL_ERR, "Error when pasting", thr);
        }
        return false;
    }

    private String buildTextForNodes(
            Iterable<ControlNode> cns) {
        StringBuffer sb = new StringBuffer();
        for (ControlNode cn : cns) {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(cn.getTag());
        }
        return sb.toString();
    }

    /**
     * Pastes the clipboard at a percentage position on cn. percX below 50 prefers the same level
     * when both placements are allowed, and percY below 50 places in front; a drop at 30% and 70%
     * on such a target puts the nodes behind it as siblings.
     */
    private boolean pasteControlNode(
            ControlNode cn,
            int percX,
            int percY,
            boolean initializeControls) {
        Tools t = (Tools) getOwningDispatcher().getTopOwner();
        String xml = t.getCopiedControlNodes();
        if (xml == null) {
            Statusbar.outputError("No information for paste-operation available.");
            return false;
        }
        CLog.L.log(CLog.LL_INF, "Drop information:\r\n" + xml);
        try {
            JspParser parser = new JspParser();
            SAXParser saxParser = SAXParserCreator.createSAXParser();
            InputSource is = new InputSource(new StringReader(xml));
            ControlNode topOfStack = new ControlNode(null);
            topOfStack.setTag("dummycopypaste");
            parser.m_nodeStack.push(topOfStack);
            saxParser.parse(is, parser);
            ControlNode[] cns = new ControlNode[topOfStack.getChildNodes()
                    .size()];
            topOfStack.getChildNodes().toArray(cns);
            if (initializeControls) {
                for (ControlNode cnn : cns)
                    initializeControlNode(cnn);
            }
            boolean success = placeControl(cn, cns, percX < 50, percY < 50);
            if (!success)
                throw new Error("Problems when placing control");
            m_ctree.deselectCurrentSelection();
            for (ControlNode child : cns) {
                m_ctree.selectAndFocusItem(child);
            }
            preview(true, true, "Pasting of nodes:" + buildTextForNodes(Arrays.asList(cns)), false);
            return true;
        } catch (Throwable thr) {
            CLog.L.log(CLog.LL_ERR, "Error when pasting", thr);
        }
        return false;
    }

    /**
     * True when all selected nodes share the same nearest unselected ancestor, so a container and
     * its selected child count as one group; no or one selected node gives true.
     */
    private boolean checkIfSelectionBelowSameParentNode() {
        Set<ControlNode> selectedNodes = m_ctree.getSelectedItems();
        ControlNode firstUnselectedParentTop = null;
        for (ControlNode selectedNode : selectedNodes) {
            if (firstUnselectedParentTop == null) {
                firstUnselectedParentTop = findFirstUnselectedParent(selectedNode);
                continue;
            }
            ControlNode firstUnselectedParent = findFirstUnselectedParent(selectedNode);
            if (firstUnselectedParent != firstUnselectedParentTop)
                return false;
        }
        return true;
    }

    /**
     * True when node lies below one of the selected nodes.
     */
    private boolean checkIfDropIntoOwnSelection(
            ControlNode node) {
        Set<ControlNode> selectedNodes = m_ctree.getSelectedItems();
        for (ControlNode selectedNode : selectedNodes) {
            if (node.checkIfNodeHasAsParent(selectedNode))
                return true;
        }
        return false;
    }

    /**
     * Selected children of the nearest unselected ancestor of the selected node; empty without
     * selection.
     */
    private List<ControlNode> findSelectedTopNodes() {
        List<ControlNode> result = new ArrayList<ControlNode>();
        if (getSelectedNode() == null)
            return result;
        // Nodes selected elsewhere in the tree are not collected.
        ControlNode parent = findFirstUnselectedParent(getSelectedNode());
        List<FIXGRIDTreeItem> children = parent.getChildNodes();
        for (FIXGRIDTreeItem child : children) {
            if (child.getSelected())
                result.add((ControlNode) child);
        }
        return result;
    }

    /**
     * Nearest ancestor that is not selected, or null when every ancestor is selected.
     */
    private ControlNode findFirstUnselectedParent(
            ControlNode cn) {
        if (cn == null)
            return null;
        ControlNode result = (ControlNode) cn.getParentNode();
        while (result != null) {
            if (!result.getSelected()) {
                return result;
            }
            result = (ControlNode) result.getParentNode();
        }
        return null;
    }

    /**
     * Adds a child from outside the editor without preview; the "0" positions only matter in paint
     * areas.
     */
    public ControlNode addSubTagFromOutsideEditor(
            ControlNode node,
            String subTag,
            boolean asFirst) {
        return processAddSubTag(node, subTag, asFirst, "0", "0", false);
    }

    /**
     * Creates, initializes and selects a new child of node, placed first or last; in a paint area
     * it gets position x and y and a 50 by 20 size.
     */
    private ControlNode processAddSubTag(
            ControlNode node,
            String subTag,
            boolean asFirst,
            String x,
            String y,
            boolean withPreview) {
        contentChanged();
        // The new node is added as last child with status 1.
        ControlNode subNode = new ControlNode(node, subTag,
                1);
        initializeControlNode(subNode);
        // asFirst moves it in front of the existing children.
        if (asFirst)
            node.moveSubNodeToFirst(subNode);
        // The parent is opened so the new child can be seen.
        node.setStatus(0);
        m_ctree.deselectCurrentSelection();
        m_ctree.selectAndFocusItem(subNode);
        // The size defaults and position only apply when x and y are given, which is not the case
        // from the search popup.
        if (node.getTag().equals("t:paintarea") && x != null && y != null) {
            for (AttributeValue av : subNode.m_attributes) {
                if (av.getAttribute().equals("x"))
                    av.setValue(x);
                else if (av.getAttribute().equals("y"))
                    av.setValue(y);
                else if (av.getAttribute().equals("height"))
                    av.setValue("20");
                else if (av.getAttribute().equals("width"))
                    av.setValue("50");
            }
        }
        if (withPreview) {
            preview(true, true, "Added component: " + subTag, false);
        }
        return subNode;
    }

    /**
     * Creates, initializes and selects a new sibling of node, in front of it or behind it, and
     * previews.
     */
    private ControlNode processAddSideTag(
            ControlNode node,
            String subTag,
            boolean inFront) {
        contentChanged();
        ControlNode sideNode = new ControlNode(node.getParentNode(), subTag,
                1);
        initializeControlNode(sideNode);
        if (inFront)
            node.getParentNode().moveSubNodeInFront(sideNode, node);
        else
            node.getParentNode().moveSubNodeBehind(sideNode, node);
        m_ctree.deselectCurrentSelection();
        m_ctree.selectAndFocusItem(sideNode);
        preview(true, true, "Added component: " + subTag, false);
        return sideNode;
    }

    /**
     * Swaps a node for another tag in the same place. Nodes with children can only be swapped
     * between row owners; attributes with the same name and all children move over, then the old
     * node is removed.
     */
    private void processExchange(
            ControlNode node,
            String newTag) {
        if (node.getChildNodes().size() != 0) {
            if (!checkIfComponentIsRowOwner(node.getTag())
                    || !checkIfComponentIsRowOwner(newTag)) {
                Statusbar.outputError("Exchange of component type is not possible.");
                return;
            }
        }
        contentChanged();
        // The new node is first created as a sibling in front of the old one.
        ControlNode newNode = processAddSideTag(node, newTag, true);
        // Any children the new node got from initialization are removed, since the old node's
        // children take their place.
        newNode.removeAllChildNodes();
        for (AttributeValue av : node.m_attributes) {
            AttributeValue newTagAV = newNode.getAttributeValue(av
                    .getAttribute());
            if (newTagAV != null) {
                // Values are copied through getValue, and setValue maps placeholders back to null
                // and expands abbreviations, so "(macro)" does not become a stored value.
                // Attributes the new tag lacks are dropped.
                newTagAV.setValue(av.getValue());
            }
        }
        for (Object child : node.getChildNodes()) {
            ControlNode childNode = (ControlNode) child;
            newNode.addSubNode(childNode, false);
        }
        // An exchanged node with children keeps the old node's open or closed status.
        if (newNode.getChildNodes().size() > 0)
            newNode.setStatus(node.getStatusInt());
        node.removeNode();
        m_ctree.deselectCurrentSelection();
        m_ctree.selectAndFocusItem(newNode);
        preview(true, true, "Exchanged component: " + node.getTag() + " to "
                + newTag, false);
    }

    /**
     * Places with both modifiers true: same level and in front when both are allowed.
     */
    private void placeControl(
            ControlNode target,
            ControlNode[] sources) {
        placeControl(target, sources, true, true);
    }

    /**
     * Places the sources beside or inside the target, decided by the first source's tag: siblings
     * when the target's parent allows it, children when the target allows it, the same-level
     * modifier when both allow it, and false when neither does.
     */
    private boolean placeControl(
            ControlNode target,
            ControlNode[] sources,
            boolean modifierSameLevel,
            boolean modifierInFront) {
        // Nothing to place counts as failure.
        if (sources.length == 0)
            return false;
        ComponentRepository.ComponentInfo targetCI = target.m_componentInfo;
        ComponentRepository.ComponentInfo sourceCI = sources[0].m_componentInfo;

        boolean addInFront = false;
        // getBelows of the parent gives the tags allowed beside the target.
        List<String> targetBelows = ControlArrangement.getBelows(target
                .getTag());
        List<String> targetAsides = ControlArrangement
                .getBelows(((ControlNode) target.getParentNode()).getTag());

        if (targetAsides.contains(sources[0].getTag())
                && targetBelows.contains(sources[0].getTag())) {
            addInFront = modifierSameLevel;
        } else if (targetAsides.contains(sources[0].getTag())) {
            addInFront = true;
        } else if (targetBelows.contains(sources[0].getTag())) {
            addInFront = false;
        } else {
            // The sources are not moved when the tag fits nowhere.
            return false;
        }

        if (addInFront) {
            if (modifierInFront) {
                // Each source is moved directly in front of the target in forward order, so the
                // original order is kept.
                for (int i = 0; i < sources.length; i++) {
                    ControlNode source = sources[i];
                    source.removeNode();
                    target.getParentNode().addSubNode(source, true);
                    target.getParentNode().moveSubNodeInFront(source, target);
                }
            } else {
                // Each source goes directly behind the target in reverse order: for A and B, B
                // first gives T,B, then A gives T,A,B.
                for (int i = sources.length - 1; i >= 0; i--) {
                    ControlNode source = sources[i];
                    source.removeNode();
                    target.getParentNode().addSubNode(source, true);
                    target.getParentNode().moveSubNodeBehind(source, target);
                }
            }
        } else {
            if (modifierInFront) {
                // Each source is added as first child in reverse order, which keeps the original
                // order at the front.
                for (int i = sources.length - 1; i >= 0; i--) {
                    ControlNode source = sources[i];
                    source.removeNode();
                    target.addSubNode(source, true);
                    target.setStatus(0);
                }
            } else {
                // Appended at the end in forward order; the target is opened to show them.
                for (int i = 0; i < sources.length; i++) {
                    ControlNode source = sources[i];
                    source.removeNode();
                    target.addSubNode(source, false);
                    target.setStatus(0);
                }
            }
        }
        return true;
    }

    /**
     * Moves all selected top nodes one place up within their common parent as one group.
     */
    private void moveNodeOneUp(ControlNode cn) {
        if (getSelectedNode() == null)
            return;
        if (!checkIfSelectionBelowSameParentNode()) {
            Statusbar
                    .outputError("All nodes need to be located below one and the same parent component to perform this operation");
            return;
        }
        contentChanged();
        Set<FIXGRIDTreeItem> sis = new HashSet<>();
        ControlNode oneSi = null;
        for (ControlNode si : findSelectedTopNodes()) {
            oneSi = si;
            sis.add(si);
        }
        if (oneSi != null) {
            oneSi.getParentNode().moveSubNodesOneUp(sis);
            preview(true, true, "Moved component up: " + cn.getTag(), false);
        }
    }

    /**
     * Moves all selected top nodes one place down within their common parent as one group.
     */
    private void moveNodeOneDown(ControlNode cn) {
        if (!checkIfSelectionBelowSameParentNode()) {
            Statusbar
                    .outputError("All nodes need to be located below one and the same parent component to perform this operation");
            return;
        }
        contentChanged();
        Set<FIXGRIDTreeItem> sis = new HashSet<>();
        ControlNode oneSi = null;
        for (ControlNode si : findSelectedTopNodes()) {
            oneSi = si;
            sis.add(si);
        }
        if (oneSi != null) {
            oneSi.getParentNode().moveSubNodesOneDown(sis);
            preview(true, true, "Moved component down: " + cn.getTag(), false);
        }
    }

    /**
     * Deletes the preview files of the page's directory under the given root, and empties
     * PREVIEW-WEB-INF of the deploy directory; errors are logged or ignored.
     */
    private void removeTempFiles(String rootDeployDirectory) {
        try {
            // delete temporary files in the directory of the jsp page
            String directory = rootDeployDirectory + m_page.substring(0, m_page.lastIndexOf('/') + 1);
            List<File> files = FileManager.getFilesOfDirectory(directory);
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                // Only files with "_ZZZZZ_" in their name, as made by createPreviewUrl, are
                // deleted.
                if (file.getName().indexOf("_ZZZZZ_") >= 0)
                    file.delete();
            }
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_ERR, "Probelm when removing files", t);
        }
        try {
            // clear preview directory
            String directory = m_projectDeployDirectory + "/PREVIEW-WEB-INF";
            // The preview directory sits under the deploy directory whatever root was given.
            FileManager.deleteDirectoryContent(directory);
        } catch (Throwable t) {
            // no harm done ...
        }
    }

    /**
     * Shows the exception and its stack trace in an alert and logs it.
     */
    public void onApplicationError(ApplicationErrorInfo aei) {
        StringBuffer sb = new StringBuffer();
        sb.append("Error occurred on server side.\r\n\r\n");
        Throwable t = aei.getException();
        if (t != null) {
            sb.append(t.toString());
            sb.append("\r\n\r\n");
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            t.printStackTrace(printWriter);
            sb.append(writer.toString());
            CLog.L.log(CLog.LL_ERR, "Error occurred on server side", t);
        }
        Statusbar.outputAlert(sb.toString());
    }

    /**
     * Mode switches rebuild the attribute list for the current selection; without one the lists
     * stay empty.
     */
    public void onSwitchAttributeModeToAll(ActionEvent event) {
        m_attributeMode = 1;
        setSelectedNode(m_selectedNode);
    }

    public void onSwitchAttributeModeToFilled(ActionEvent event) {
        m_attributeMode = 2;
        setSelectedNode(m_selectedNode);
    }

    public void onSwitchAttributeModeToFavorites(ActionEvent event) {
        m_attributeMode = 0;
        setSelectedNode(m_selectedNode);
    }

    /**
     * Marks the layout as changed through setContentChanged, which also updates the tab title.
     */
    private void contentChanged() {
        setContentChanged(true);
    };

    /**
     * Sets the defaults of a newly added control through the initializer.
     */
    private void initializeControlNode(ControlNode newNode) {
        EditorControlInitializer.initializeControlNode(this, newNode);
    }

    /**
     * Modification time of the page file; File.lastModified gives 0 for a missing file, and -1
     * remains only when the lookup throws.
     */
    private long readLastSaveStamp() {
        long result = -1;
        try {
            String fileName = getJspFileDirectory() + m_page;
            File f = new File(fileName);
            result = f.lastModified();
        } catch (Throwable t) {
        }
        return result;
    }

    /**
     * Takes the current file time as seen.
     */
    private void updateLastSaveStamp() {
        m_lastSaveStamp = readLastSaveStamp();
    }

    /**
     * Page that renders the editor, and its root expression below.
     */
    public String getPageName() {
        return "/editor/editor.jsp";
    }

    public String getRootExpressionUsedInPage() {
        return "#{t.editor}";
    }

    /**
     * Writes the around page only when its content differs, leaving an identical file untouched.
     */
    private void writeAroundFile(String aroundFileName, String aroundXml) {
        FileManager.ensureDirectoryForFileExists(aroundFileName);
        if (FileManager.checkIfFileExists(aroundFileName)) {
            String existingXml = FileManager.readUTF8File(aroundFileName, true);
            if (ValueManager.checkIfStringsAreEqual(aroundXml, existingXml))
                return;
        }
        FileManager.writeUTF8File(aroundFileName, aroundXml, true);
    }

    /**
     * Checks that two UI5 files exist in the deployment and alerts with the first missing one; a
     * failure in the check itself counts as available.
     */
    private boolean checkUI5Availability() {
        try {
            String[] fileNames = { m_projectDeployDirectory + "/daltenia/ui5/daltenia_util.js",
                    m_projectDeployDirectory + "/daltenia/ui5/ui5resources/sap-ui-version.json" };
            for (String fileName : fileNames) {
                // make sure the file name is a valid one
                fileName = ValueManager.encodeIntoValidFileName(fileName, false);
                boolean exists = FileManager.checkIfFileExists(fileName);
                if (!exists) {
                    ModalPopup mp = Statusbar.outputAlert(
                            "OpenUI5 is not part of your web application yet.\r\n\r\nMake sure that the content of <install>/resources/clientui5/eclntui5.zip is part of your web application.\r\n\r\nThe concrete file that is missing is: "
                                    + fileName);
                    mp.setWidth(400);
                    mp.setHeight(250);
                    return false;
                }
            }
            return true;
        } catch (Throwable t) {
            CLog.L.log(CLog.LL_INF, "", t);
            return true;
        }
    }

    // strips the repeat index part from ids of repeated components
    private static String updateIdIfRepeat(String id) {
        // A repeated id such as g_5_idx3_ccrepeat is cut at the last "_idx" to g_5.
        if (id != null && id.endsWith("_ccrepeat")) {
            int index = id.lastIndexOf("_idx");
            id = id.substring(0, index);
        }
        return id;
    }

    /**
     * Fills the shown rows from the mode's rows: all of them while no search applies, otherwise
     * those whose attribute name matches the search tokens.
     */
    private void applyAttributeFilter() {
        m_alist.getItems().clear();
        String compareValue = m_attributeSearchValue; 
        // The search only applies in all and filled modes.
        boolean showAll = !getAttributeFilterVisible() || m_attributeSearchValue == null || m_attributeSearchValue.length() == 0;
        if (showAll) {
            for (AttributeValue av : m_completeAlist) {
                m_alist.getItems().add(av);
            }
        } else {
            for (AttributeValue av : m_completeAlist) {
                if (ValueManager.checkIfStringContainsTokenizedSearchString(av.getAttribute(), m_attributeSearchValue)) {
                    m_alist.getItems().add(av); 
                }
            }
        }
    }
    
    private String m_bufferedResult_findNameOfEmptyPage = null;

    /**
     * Name of the empty placeholder page, checked once in the web add-ons directory and cached;
     * errors fall back to the includes path.
     */
    private String findNameOfEmptyPage() {
        if (m_bufferedResult_findNameOfEmptyPage != null) {
            return m_bufferedResult_findNameOfEmptyPage;
        }
        try {
            String dir = m_projectInfo.getWebappaddonsdirectory(true);
            String fileName = dir + "/eclntjsfserver/includes/empty.jsp";
            // make sure the file name is a valid one
            fileName = ValueManager.encodeIntoValidFileName(fileName, false);
            boolean exists = FileManager.checkIfFileExists(fileName);
            if (exists) { 
                m_bufferedResult_findNameOfEmptyPage = "/eclntjsfserver/includes/empty.jsp";
            } else {
                m_bufferedResult_findNameOfEmptyPage = "/empty.jsp";
            }
        } catch (Throwable t) {
            m_bufferedResult_findNameOfEmptyPage = "/eclntjsfserver/includes/empty.jsp";
        }
        return m_bufferedResult_findNameOfEmptyPage;
    }

    BeanBrowser m_bufferedBeanBrowser = null;

    /**
     * Bean browser of the top owner, looked up once and cached.
     */
    private BeanBrowser findBeanBrowser() {
        if (m_bufferedBeanBrowser == null) {
            IWorkpageDispatcher wpd = (IWorkpageDispatcher) getOwningDispatcher().getTopOwner();
            m_bufferedBeanBrowser = (BeanBrowser) wpd.getDispatchedBean(BeanBrowser.class);
        }
        return m_bufferedBeanBrowser;
    }

    /**
     * Abbreviates page bean expressions for display when that option is on.
     */
    private String updatePageBeanExpressionFromRaw(String value) {
        if (!getShowAbbreviatedPageBeanExpression())
            return value;
        return convertPageBeanExpressionFromRaw(value, false);
    }

    /**
     * Expands abbreviated expressions on write when that option is on.
     */
    protected String updatePageBeanExpressionToRaw(String value) {
        if (!getShowAbbreviatedPageBeanExpression())
            return value;
        return convertPageBeanExpressionToRaw(value);
    }

    /**
     * With dispatcher d and bean position OrdersUI, "#{d.OrdersUI.name}" becomes "#{pb:name}";
     * values without "#{" or without a bean position are returned unchanged.
     */
    private String convertPageBeanExpressionFromRaw(String value, boolean useDummmyPageBean) {
        if (value == null)
            return value;
        if (!value.contains("#{"))
            return value; // no expression
        String position = findBeanBrowser().getPosition();
        // The dummy bean name is used only when asked for and no position exists.
        if (position == null && useDummmyPageBean)
            position = "MyPageBean";
        if (position == null)
            return value; // no page bean
        String pageBeanExpressionWithClosingPoint = "#{" + m_projectInfo.getDispatchername() + "."
                + position + ".";
        return value.replace(pageBeanExpressionWithClosingPoint, "#{pb:"); // NOI18N
    }

    /**
     * Reverse of the abbreviation: "#{pb:" becomes "#{d.OrdersUI." for the current bean position.
     */
    private String convertPageBeanExpressionToRaw(String value) {
        if (value == null)
            return value;
        if (!value.contains("#{"))
            return value; // no expression
        String position = findBeanBrowser().getPosition();
        if (position == null)
            return value; // no page bean
        String pageBeanExpressionWithClosingPoint = "#{" + m_projectInfo.getDispatchername() + "."
                + findBeanBrowser().getPosition() + ".";
        return value.replace("#{pb:", pageBeanExpressionWithClosingPoint);
    }

    /**
     * Expands abbreviated expressions in a repository control and all its children, whether or not
     * the abbreviation option is on.
     */
    private void updateReposControlInfoExpressions(ReposControlInfo rci) {
        for (ReposControlAttributeInfo ai : rci.getAttributes()) {
            String val = ai.getValue();
            val = convertPageBeanExpressionToRaw(val);
            ai.setValue(val);
        }
        for (ReposControlInfo child : rci.getChildControls()) {
            updateReposControlInfoExpressions(child);
        }
    }

    /**
     * Full expression of the current page bean, or null when the bean browser has no position.
     */
    public String getPageBeanName() {
        String position = findBeanBrowser().getPosition();
        if (position != null) {
            return "#{" + m_projectInfo.getDispatchername() + "." + position + "}";
        }
        return null;
    }

    public boolean getRenderedPageBeanName() {
        return getPageBeanName() != null;
    }

    /**
     * Class creation is offered when the bean browser shows content and no page bean, unique or
     * not, is bound yet.
     */
    public boolean getRenderedJavaClassCreate() {
        BeanBrowser bb = findBeanBrowser();
        if (!bb.isShowingContent())
            return false;
        if (bb.getPosition() != null)
            return false; // there is already a page bean defined
        if (bb.getPositionNotUnique())
            return false;
        return true;
    }

    /**
     * Web content pages live in the project directory, source pages in the properties directory.
     */
    private String getJspFileDirectory() {
        if (m_fileMode == ENUMFileMode.WEBCONTENT)
            return m_projectDirectory;
        else
            return m_projectPropertiesDirectory;
    }

    private String findProtocol() {
        String wp = m_projectInfo.getWebprotocol();
        if (wp != null) {
            if ("https".equals(wp))
                return "https";
            if ("https:".equals(wp))
                return "https";
            if ("https://".equals(wp))
                return "https";
        }
        return "http";
    }

    /**
     * Opens the reference for the selected node's tag.
     */
    public void onOpenComponentReference(ActionEvent event) {
        if (m_selectedNode != null) {
            m_selectedNode.openComponentReference();
        }
    }

    private String buildDropReceive(String tagName) {

        ControlArrangement.getBelows(tagName);
        
        return null;
    }

}
