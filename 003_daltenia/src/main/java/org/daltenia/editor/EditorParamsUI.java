/*
 * Lists the named parameters of one editor control node as grid rows and writes edits straight
 * back into an attribute of that node. For a t:pagebeancomponent node the names come from the page
 * bean config of its page bean class, and the values sit in ATT_pagebeaninitdata. For a
 * t:pagebeanconfig node they come from the config sub-item named by ATT_configtype under the
 * parent node's page bean class, with values in ATT_configparams. Rows read through getData, which
 * decodes the attribute string and caches the map, and each row edit re-encodes the whole map
 * through updateControlNode. prepare has to run before any row or headline method, since they all
 * read m_controlNode.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.elements.ICCComponentProperties;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.jsfserver.pagebean.component.PageBeanConfig;
import org.daltenia.jsfserver.pagebean.component.PageBeanConfigParam;
import org.daltenia.jsfserver.pagebean.component.PageBeanConfigSubItem;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Edits the parameters of a page bean component or page bean config node.
 */
@CCGenClass (expressionBase="#{t.EditorParamsUI}")
public class EditorParamsUI
    extends PageBean
    implements Serializable,
               ICCComponentProperties
{
    public interface IListener
        extends Serializable
    {
        
    }
    
    private IListener m_listener;
    Editor.ControlNode m_controlNode;
    
    // One row per parameter name; it keeps only the name and reads and writes its value in the
    // decoded attribute map, so a row holds no value of its own.
    public class GridItem
        extends FIXGRIDItem
        implements Serializable
    {
        String i_name;
        
        public GridItem(String name)
        {
            i_name = name;
        }
        
        public String getName()
        {
            return i_name;
        }
        
        public void setValue(String value)
        {
            // An empty entry is stored as null rather than "", and the whole map is re-encoded
            // into the node attribute on every change.
            if ("".equals(value))
                value = null;
            Map<String,String> data = getData();
            data.put(i_name, value);
            updateControlNode(data);
        }
        public String getValue()
        {
            return getData().get(i_name);
        }

        public void onRowSelect()
        {
        }

        public void onRowExecute()
        {
        }

        
        //=== validation ============================================================================
        public String getBgpaint()
        {
            // Paints the row with error() and shows the tooltip only when hasError reports a
            // problem.
            if (hasError())
                return "error()";
            return null;
        }
        
        public String getTooltip()
        {
            if (hasError())
                return "Only direct values are allowed - do not use expressions.";
            return null;
        }

        private boolean hasError()
        {
            return false;
        }
        
        public void onValueAction(ActionEvent event)
        {
            // Only drops whose drag info starts with "expression:" are taken, and the rest after
            // that prefix becomes the value, so "expression:#{a.b}" stores "#{a.b}".
            if (event instanceof BaseActionEventDrop)
            {
                BaseActionEventDrop e = (BaseActionEventDrop) event;
                if (e.getDragInfo().startsWith("expression:"))
                {
                    String expression = e.getDragInfo().substring("expression:".length());
                    setValue(expression);
                }
            }
        }
    }
    
    /**
     * Constructor on the class.
     */
    public EditorParamsUI()
    {
    }
    
    
    // handling of pagebean
    //--------------------------------------------------------------------------
    public String getPageName()
    {
        return "/editor/editorparams.jsp";
    }

    
    public String getRootExpressionUsedInPage()
    {
        return "#{t.EditorParamsUI}";
    }

    FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding<GridItem>();
    ProjectInfo m_projectInfo;
    // The value 2 sorts rows that have a value before those without; any other value sorts by name
    // only.
    int m_attributeMode;
    
    public void prepare(ProjectInfo projectInfo, Editor.ControlNode controlNode, int attributeMode, IListener listener)
    {
        m_projectInfo   = projectInfo;
        m_controlNode    = controlNode;
        m_listener      = listener;
        m_attributeMode = attributeMode;

        refreshGridContent();
    }

    public FIXGRIDListBinding<GridItem> getGrid()
    {
        return m_grid;
    }

    public boolean hasContent()
    {
        return m_grid.getItems().size() > 0;
    }
    
    public String getHeadlineBackground()
    {
        return "#a6986c";
    }

    public String getHeadlineText()
    {
        // Any other tag gets "???" as its headline.
        if ("t:pagebeancomponent".equals(m_controlNode.getTag()))
            return ATT_pagebeaninitdata;
        if ("t:pagebeanconfig".equals(m_controlNode.getTag()))
            return ATT_configparams;
        return "???";
    }
    

    public void updateControlNode(Map<String, String> data)
    {
        // Encodes the full map into one string and stores it in the attribute matching the node's
        // tag; nodes with any other tag are left unchanged.
        String s = ValueManager.encodeComplexValue(data, true);
        if ("t:pagebeancomponent".equals(m_controlNode.getTag()))
            m_controlNode.getAttributeValue(ATT_pagebeaninitdata).setValue(s);
        else if ("t:pagebeanconfig".equals(m_controlNode.getTag()))
            m_controlNode.getAttributeValue(ATT_configparams).setValue(s);
    }
    
    private Map<String,String> m_bufferedMap = null;
    private String m_bufferedString = null;
    private Map<String,String> getData()
    {
        String s = null;
        if ("t:pagebeancomponent".equals(m_controlNode.getTag()))
            s = m_controlNode.getAttributeValue(ATT_pagebeaninitdata).getValue();
        else if ("t:pagebeanconfig".equals(m_controlNode.getTag()))
            s = m_controlNode.getAttributeValue(ATT_configparams).getValue();
        // The cache is hit only when the attribute returns the very same String instance as last
        // time (== compares identity), so an equal but new string is decoded again, and a null
        // string is never served from the cache.
        if (   m_bufferedString != null
            && m_bufferedString == s)
            return m_bufferedMap;
        Map<String,String> data = ValueManager.decodeComplexValue(s);
        m_bufferedString = s;
        m_bufferedMap    = data;
        return data;
    }
    
    private void refreshGridContent()
    {
        try
        {
            // Rows are rebuilt from scratch, and each early return below leaves the grid empty,
            // e.g. a component with no page bean class or a config whose type names no sub-item.
            m_grid.getItems().clear();
            List<String> names = new ArrayList<String>();
            if ("t:pagebeancomponent".equals(m_controlNode.getTag()))
            {
                String pageBeanClass = m_controlNode.getAttributeValue(ATT_pagebeanclass).getValue();
                if (pageBeanClass == null)
                    return;
                m_controlNode.getAttributeValue(ATT_pagebeaninitdata).getValue();
                PageBeanConfig pbc = PageBeanComponentRepositoryDT.readPageBeanConfig(m_projectInfo.getCurrentDesignTimeClassLoader(), m_projectInfo.getCurrentDesignTimeIndependentClassLoader(), pageBeanClass);
                for (PageBeanConfigParam p : pbc.getParams())
                    names.add(p.getName());
            } 
            else if ("t:pagebeanconfig".equals(m_controlNode.getTag()))
            {
                String configType = m_controlNode.getAttributeValue(ATT_configtype).getValue();
                if (configType == null)
                    return;
                m_controlNode.getAttributeValue(ATT_configparams).getValue();
                // Expects the config node's parent to be the page bean component whose class
                // defines the config types.
                Editor.ControlNode parentNode = (Editor.ControlNode) m_controlNode.getParentNode();
                String pageBeanClass = parentNode.getAttributeValue(ATT_pagebeanclass).getValue();
                PageBeanConfig pbc = PageBeanComponentRepositoryDT.readPageBeanConfig(m_projectInfo.getCurrentDesignTimeClassLoader(), m_projectInfo.getCurrentDesignTimeIndependentClassLoader(), pageBeanClass);
                PageBeanConfigSubItem item = pbc.findSubItem(configType);
                if (item == null)
                    return;
                for (PageBeanConfigParam p : item.getParams())
                    names.add(p.getName());
            } 
            else
                return;
            Map<String,String> data = getData();
            // Keys stored in the attribute but not declared by the config are added after the
            // declared names, so existing values stay visible and editable.
            for (String key : data.keySet())
            {
                if (!names.contains(key))
                    names.add(key);
            }
            for (String name : names)
                m_grid.getItems().add(new GridItem(name));
            if (m_attributeMode != 2)
                Collections.sort(m_grid.getItems(), new Comparator<GridItem>()
                {
                    public int compare(GridItem o1, GridItem o2)
                    {
                        String s1 = o1.i_name;
                        String s2 = o2.i_name;
                        if (s1 == null) s1 = "";
                        if (s2 == null) s2 = "";
                        return s1.compareTo(s2);
                    }
                });
            else
                Collections.sort(m_grid.getItems(), new Comparator<GridItem>()
                {
                    public int compare(GridItem o1, GridItem o2)
                    {
                        String s1 = o1.i_name;
                        String s2 = o2.i_name;
                        if (s1 == null) s1 = "";
                        if (s2 == null) s2 = "";
                        // items with a value come first
                        String v1 = o1.getValue();
                        // Prefixing "A" to rows with a value and "B" to the rest puts the valued
                        // rows first and sorts each group by name: b with a value and a without
                        // give "Ab" < "Ba", so b comes first.
                        if (v1 != null) s1 = "A" + s1; else s1 = "B" + s1;
                        String v2 = o2.getValue();
                        if (v2 != null) s2 = "A" + s2; else s2 = "B" + s2;
                        return s1.compareTo(s2);
                    }
                });
        }
        catch(Throwable t)
        {
            // Any failure while building rows is logged and leaves the grid holding whatever rows
            // were added before it.
            CLog.L.log(CLog.LL_ERR, "Problem when preparing grid content", t);
        }
    }
}
