/*
 * Backs a search page for picking a component to add relative to a control. prepare loads the
 * names allowed below the control and the names allowed below its parent, then fills two grids.
 * Each onSearchTextAction call refilters both grids by case-insensitive substring of the search
 * text. The four add actions pass the name selected in the matching grid to the IListener given to
 * prepare.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.pagebean.PageBean;

@CCGenClass(expressionBase="#{t.EditorSearch}")          
public class EditorSearch extends PageBean implements Serializable
{
    @Override
    public String getPageName()
    {
        return "/editor/editorsearch.jsp";
    }

    @Override
    public String getRootExpressionUsedInPage()
    {
        return "#{t.EditorSearch}";
    }
    
    /**
     * The Below methods receive picks from the below grid, the Aside methods picks from the aside
     * grid.
     */
    public interface IListener
    {
        public void reactOnAddAsideInfront(String controlname);
        public void reactOnAddAsideBehind(String controlname);
        public void reactOnAddBelowFirst(String controlname);
        public void reactOnAddBelowLast(String controlname);
    }
    
    /**
     * Its image is looked up once at construction, and ordering by name lets Collections.sort
     * arrange the below grid.
     */
    public class GridItem 
        extends FIXGRIDItem
        implements Serializable, Comparable<GridItem>
    {
        String m_name;
        
        String m_image;
        
        public GridItem(String name)
        {
            m_name = name;
            m_image = Logic.getImageForComponent(name);
        }
        
        public String getName()
        {
            return m_name;
        }
        
        public String getImage()
        {
            return m_image;
        }
        
        public int compareTo(GridItem o)
        {
            return m_name.compareTo(o.m_name);
        }
    }
    
    private IListener m_listener;
    
    String m_searchText;
    
    FIXGRIDListBinding<GridItem> m_gridBelow = new FIXGRIDListBinding<GridItem>();
    
    FIXGRIDListBinding<GridItem> m_gridAside = new FIXGRIDListBinding<GridItem>();
    
    String m_parentControlName;
    
    String m_controlName;
    
    /**
     * Both lists come from ControlArrangement.getBelows and must be non-null before
     * onSearchTextAction iterates them.
     */
    List<String> m_caBelows;
    
    List<String> m_caAsides;
    
    public void prepare(
        String controlName,
        String parentControlName,
        IControlScenarioFilter filter,
        IListener listener
        )
    {
        m_controlName = controlName;
        
        m_parentControlName = parentControlName;
        
        m_listener = listener;
        
        m_caBelows = ControlArrangement.getBelows(m_controlName);
        
        // Aside candidates are the names that the parent accepts below it.
        m_caAsides = ControlArrangement.getBelows(m_parentControlName);
        
        // Filters with whatever search text is set; a null text matches every name.
        onSearchTextAction(null);
    }

    public String getControlName()
    {
        return m_controlName;
    }
    
    public FIXGRIDListBinding<GridItem> getGridAside()
    {
        return m_gridAside;
    }

    public FIXGRIDListBinding<GridItem> getGridBelow()
    {
        return m_gridBelow;
    }

    public String getSearchText()
    {
        return m_searchText;
    }

    public void setSearchText(String value)
    {
        m_searchText = value;
    }
    
    /**
     * Lets the page enable the below buttons only when a row is selected, since the add actions
     * read the selection without a null check.
     */
    public boolean getEnabledChild()
    {
        return m_gridBelow.getSelectedItem() != null;
    }
    
    public boolean getEnabledAside()
    {
        return m_gridAside.getSelectedItem() != null;
    }
    
    public void onSearchTextAction(ActionEvent event)
    {
        m_gridBelow.getItems().clear();
        m_gridAside.getItems().clear();
        
        for(String cn: m_caBelows)
            if(matches(m_searchText, cn))
                m_gridBelow.getItems().add(new GridItem(cn));
        
        for(String cn: m_caAsides)
            if(matches(m_searchText, cn))
                m_gridAside.getItems().add(new GridItem(cn));
        
        // Only the below grid is sorted; the aside grid keeps the order from getBelows.
        Collections.sort(m_gridBelow.getItems());
    }
    
    public void onAddLast(ActionEvent event)
    {
        // With no selected item, getName is called on null and throws.
        if(m_listener != null)
            m_listener.reactOnAddBelowLast(((GridItem)m_gridBelow.getSelectedItem()).getName());
    }

    public void onAddFirst(ActionEvent event)
    {
        if(m_listener != null)
            m_listener.reactOnAddBelowFirst(((GridItem)m_gridBelow.getSelectedItem()).getName());
    }

    public void onAddBehind(ActionEvent event)
    {
        if(m_listener != null)
            m_listener.reactOnAddAsideBehind(((GridItem)m_gridAside.getSelectedItem()).getName());
    }

    public void onAddInFront(ActionEvent event)
    {
        if(m_listener != null)
            m_listener.reactOnAddAsideInfront(((GridItem)m_gridAside.getSelectedItem()).getName());
    }

    private boolean matches(
        String searchString,
        String name
        )
    {
        // Null on either side counts as empty, and an empty search string is contained in every
        // name, so it matches all.
        if(searchString == null)
            searchString = "";
        if(name == null)
            name = "";
        String s1 = searchString.toLowerCase();
        String s2 = name.toLowerCase();
        return s2.contains(s1);
    }

}
