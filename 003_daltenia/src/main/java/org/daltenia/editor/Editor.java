package org.daltenia.editor;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.elements.ComponentRepository;
import org.daltenia.jsfserver.elements.ICCComponentProperties;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.elements.impl.FIXGRIDTreeItem;
import org.daltenia.jsfserver.polling.websocket.DefaultLongPollingWebSocket;
import org.daltenia.jsfserver.util.ICCServerConstants;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.util.valuemgmt.XMLWriter;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

public class Editor
    extends WorkpageDispatchedPageBean
    implements Serializable, ProjectInfo.IProjectReloadListener, ICCComponentProperties, IEditorConstants, ICCServerConstants
{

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

    Tools                    m_tools;

    ProjectInfo              m_projectInfo;

    ModalPopup               m_modalPopup;

    IControlScenarioFilter   m_controlScenarioFilter;

    BackInfos                m_backInfos   = new BackInfos();

    Date                     m_backInfosNow = new Date();

    private long             m_lastSaveStamp = -1;

    class MyLongPollingFile extends DefaultLongPollingWebSocket
    {

    }

    MyLongPollingFile        m_longPollingFile;

    boolean                  m_longPollingFilePopupIsShowing = false;

    private static final String TAG_PAINTAREA = "t:paintarea";

    private static final String DRAGCONTENT_EDITORINTERNAL = "editorInternal";

    class FileObserverThread
        extends Thread
    {
        public void run()
        {
            // Polls every 2 seconds. An interrupt during the sleep is swallowed, so the loop only
            // ends through the null check below.
            while (true)
            {
                try
                {
                    Thread.sleep(2000);
                }
                catch (Throwable t)
                {
                }
                // Clearing m_longPollingFile is the only way to stop this thread.
                if (m_longPollingFile == null)
                    return;
                // Any difference from the stamp this editor last recorded counts as a change, in
                // either direction. The client is not woken again while the popup about it is
                // open.
                if (m_lastSaveStamp != readLastSaveStamp())
                {
                    if (!m_longPollingFilePopupIsShowing)
                    {
                        m_longPollingFile.wakeup(true);
                    }
                }
            }
        }
    }

    public class BackInfos
        extends FIXGRIDListBinding<BackInfo>
    {
        /**
         * History is kept newest first at index 0. A preview identical to the newest entry is
         * dropped, so repeated previews without edits add nothing. Save and undo versions are
         * always added.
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
         * Restores the selected history entry, not necessarily the row that was clicked. With no
         * selection nothing happens and the popup stays open.
         */
        public void onUndo(ActionEvent event)
        {
            if (getSelectedItem() == null)
                return;
            String xml = getSelectedItem().i_xml;
            // The restored XML is first pushed as a new undo entry, so the undo itself shows up in
            // the history and can be reverted.
            addUndoVersion(xml, "Undo was executed");
            buildCtree(xml);
            Editor.this.preview(false, false, "Undow was executed", false);
            m_modalPopup.close();
        }

        private void cutSize()
        {
            // At most 25 entries are kept. The oldest, at the end of the list, are removed first.
            while (getItems().size() > 25)
            {
                getItems().remove(getItems().size() - 1);
            }
        }
    }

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

        public long getAge()
        {
            // Age in whole seconds, measured against m_backInfosNow rather than the current time.
            // All rows therefore share one reference point until it is reset. For example, 90500
            // ms gives 90.
            return (m_backInfosNow.getTime() - i_date.getTime()) / 1000;
        }

        public String getBackground()
        {
            // A saved entry takes precedence over the undo marking, here and in getImage.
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

        public void onRowExecute()
        {
            // Passes a null event. onUndo does not read the event, and it acts on the current
            // selection.
            m_backInfos.onUndo(null);
        }
    }

    public class ControlNode
        extends FIXGRIDTreeItem
    {
        List<AttributeValue>      m_attributes             = new ArrayList();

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

        ComponentRepository.ComponentInfo m_componentInfo;

        String                    m_tag;

        String                    m_background             = null;

        String                    m_explicitNodeText       = null;

        Map<String, AttributeValue> m_attributesMap          = new HashMap();

        String                    m_defaultUpdateAttribute;

        String                    m_imageName;

        public ControlNode(FIXGRIDTreeItem parentNode, String tag, int status, boolean asFirst)
        {
            super(parentNode, asFirst);
            // Used by the constructors that take a tag. The parent-only constructor leaves the tag
            // and attributes unset.
            construct(tag, status);
        }

        public ControlNode(FIXGRIDTreeItem parentNode)
        {
            super(parentNode);
        }

        public ControlNode(FIXGRIDTreeItem parentNode, String tag, int status)
        {
            super(parentNode);
            construct(tag, status);
        }

        private void construct(String tag, int status)
        {
            // This must run before prepareAttributes, because prepareAttributes reads the prefix
            // and name from m_tag. Attributes carried in the tag are added first and so come
            // before "id" in m_attributes.
            resolveTag(tag);
            setStatus(status);

            prepareAttributes();

            // A "t:page" node never gets a generated id.
            if (!"t:page".equals(tag))
                setId(getNewComponentId(), false);
        }

        private void resolveTag(String tag)
        {
            // A tag may carry preset attributes after a '|'. Only the part before it becomes
            // m_tag, and the rest is decoded into attribute values.
            int index = tag.indexOf('|');
            if (index < 0)
            {
                m_tag = tag;
            }
            else
            {
                m_tag = tag.substring(0, index);
                String params = tag.substring(index + 1);
                Map<String, String> paramsMap = ValueManager.decodeComplexValue(params);
                for (String key : paramsMap.keySet())
                {
                    addAttributeValue(key, paramsMap.get(key));
                }
            }
        }

        @Override
        public int getStatusInt()
        {
            // A node without children always reports status 2, whatever was set. onRowExecute
            // therefore never toggles a leaf.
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

        public String getText()
        {
            StringBuffer result = new StringBuffer();

            // For a page bean component only the class name and binding are shown, and the generic
            // suffixes below are skipped.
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
                        // Long bindings are shortened to their last 20 characters. For example, a
                        // 30-character binding shows "> #{..." followed by characters 11 to 30.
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

            // If both config attributes are empty, the generic text below is used instead.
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
            if (result.length() > 0)
            {
                // Extra details are separated from the tag by spaces and a slash. Without any
                // details the bare tag is returned.
                return m_tag + "     /" + result.toString();
            }
            return m_tag;
        }

        public String getTagName()
        {
            // Without a ':' this returns the whole tag.
            int index = getTag().indexOf(':');
            return getTag().substring(index + 1);
        }

        public String getTagPrefix()
        {
            // The tag must contain ':'. Otherwise substring(0, -1) throws.
            int index = getTag().indexOf(':');
            return getTag().substring(0, index);
        }

        public String getImage()
        {
            // Computed once and cached, so a later setTag does not change the image.
            if (m_imageName == null)
                m_imageName = Logic.getImageForComponent(getTag());
            return m_imageName;
        }

        String i_bufferedEvents = null;

        public String getEvents()
        {
            StringBuffer result = new StringBuffer();
            if (m_avAdapterbinding != null && m_avAdapterbinding.getValue() != null)
            {
                result.append("Adapterbinding: " + m_avAdapterbinding.getValue() + "\r\n");
            }
            // An attribute counts as filled when its value is non-null, even if it is empty.
            Set<String> filledAttributes = new HashSet();
            for (int i = 0; i < m_attributes.size(); i++)
            {
                AttributeValue av = m_attributes.get(i);
                if (av.m_value != null)
                    filledAttributes.add(av.m_attribute);
            }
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

        public void addAttributeValue(String attribute, String value)
        {
            // An existing attribute keeps its position. Its value is only overwritten by a
            // non-null value, so the null placeholders from prepareAttributes never wipe values
            // already set. Only a first insertion sets the shortcut fields below.
            AttributeValue av = m_attributesMap.get(attribute);
            if (av != null)
            {
                if (value != null)
                    av.setValue(value);
                return;
            }
            av = new AttributeValue(this);
            av.setAttribute(attribute);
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

        public void onRowSelect()
        {
            Editor.this.setSelectedNode(this);
        }

        public void onRowExecute()
        {
            // Toggles only between 0 and 1. Any other status is left as is.
            if (getStatusInt() == 1)
            {
                setStatus(0);
            }
            else if (getStatusInt() == 0)
            {
                setStatus(1);
            }
        }

        public void writeXML(Writer writer, boolean asPreview, boolean withPreviewEnhancements)
            throws IOException
        {
            writeXML(writer, asPreview, withPreviewEnhancements, false);
        }

        public void writeXML(Writer writer, boolean asPreview, boolean withPreviewEnhancements,
            boolean prettyPrint)
            throws IOException
        {
            // sort subnodes when needed
            sortSubNodes();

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
            if (asPreview && withPreviewEnhancements)
                attributeValues = EditorPreviewXMLEnhancerWysiwygPreview.enhanceValues(this, m_attributes);
            for (int i = 0; i < attributeValues.size(); i++)
            {
                String attribute = attributeValues.get(i).getAttribute();
                // The editor reference is never written from the attribute list. It is only
                // written below for previews, with the node id, so it cannot appear twice.
                if (!ATT_editorreference.equals(attribute))
                {
                    String value = attributeValues.get(i).m_value;
                    if (asPreview && withPreviewEnhancements)
                        value = EditorPreviewXMLEnhancerWysiwygPreview.enhanceValue(this, attribute, value);
                    // Null and empty values are left out of the XML.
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
                // A childless element is closed inline, ending with CRLF.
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
                    // The closing tag gets the same indentation as the start tag, 4 spaces per
                    // level.
                    for (int i = 0; i < getLevelInt(); i++)
                    {
                        XMLWriter.writer_writeText(writer, null, "    ");
                    }
                }
                XMLWriter.writer_endElement(writer, null, getTag());
            }
        }

        private void sortSubNodes()
        {
            if (m_tag.equals(TAG_PAINTAREA))
            {
                Collections.sort((List) getChildNodes());
            }
        }

        public void prepareAttributes()
        {
            // If there is no design-time repository for the tag prefix, the node gets no
            // attributes at all, not even "id".
            if (ComponentRepository.getDesignTimeInstance(getTagPrefix()) != null)
            {
                m_componentInfo = ComponentRepository.getDesignTimeInstance(getTagPrefix()).getComponentInfo(
                    getTagName());
                // id - Attribut anlegen
                addAttributeValue("id", null);

                if (m_componentInfo == null)
                {
                    return;
                }

                // die Attribute, die zu diesem Control gehoeren, sammeln
                List<String> attrs = m_componentInfo.getAttibutesInclActions(true);

                // Filter the attributes according to control scenario
                if (m_controlScenarioFilter != null)
                    attrs = m_controlScenarioFilter.filterAttributeNames(m_tag, attrs);

                if (getParentNode() != null && (getParentNode() instanceof ControlNode) )
                {
                    // The position in the parent's children, or -1 if this node is not yet in that
                    // list. Together with the parent tag it narrows the attributes.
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
                    addAttributeValue(attr, null);
                }
            }

        }

        public boolean checkIfNodeFitsToId(String fullId)
        {
            if (m_attributes.size() > 0)
            {
                // Matches on the value of the first attribute, whatever its name. The test is a
                // suffix test, so a fullId of "f:g_12" fits a value of "g_12".
                String value = m_attributes.get(0).m_value;
                if (value != null && fullId.endsWith(value))
                {
                    return true;
                }
            }
            return false;
        }

        public String getId()
        {
            if (m_attributes.size() > 0)
            {
                String attribute = m_attributes.get(0).getAttribute();
                // The id is only recognised when "id" is the first attribute. Otherwise this
                // returns null, and setId does nothing.
                if (!attribute.equals("id"))
                    return null;
                String value = m_attributes.get(0).m_value;
                return value;
            }
            return null;
        }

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

    }

}
