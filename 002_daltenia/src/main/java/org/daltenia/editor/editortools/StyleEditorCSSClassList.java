/*
 * Shows the CSS style classes of a style in a grid, filtered by the name part in the filter field.
 * The grid reports the class the user selects to a listener and lets the user remove a class after
 * a yes/no confirmation. refresh rebuilds every row from CSSStyleLogic.readCSSStyleClasses, and
 * prepare, the filter action, position and a successful removal all call it. selectItem and
 * position search only the rows currently in the grid.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.CSSStyleLogic;
import org.daltenia.editor.editortools.logic.OriginString;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;

@CCGenClass(expressionBase="#{d.StyleEditorCSSClassList}")
public class StyleEditorCSSClassList
    extends PageBeanComponent
    implements Serializable
{
    
    

    private IListener m_listener;
    FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding();

    public FIXGRIDListBinding<GridItem> getGrid()
    {
        return m_grid;
    }
    
    /**
     * One grid row for one class name, taken from OriginString.getObject.
     */
    public class GridItem
                                   extends FIXGRIDItem
                                   implements Serializable
    {

        OriginString i_os;

        public GridItem( OriginString os )
        {
            i_os = os;
        }

        public String getName()
        {
            return i_os.getObject();
        }

        public boolean getRenderedRemove()
        {
            // The remove button is shown only for entries whose isOrigin is true.
            return i_os.isOrigin();
        }

        public void onRowSelect()
        {
            // The listener is null when the list was prepared by the preview constructor; in that
            // case a row selection has no effect.
            if ( m_listener != null )
                m_listener.reactOnSelection( i_os.getObject() );
        }

        public void onRemoveAction( ActionEvent event )
        {
            // The class is removed only if the user answers yes; answering no does nothing.
            YESNOPopup.createInstance( "Removal of style class", "Do you really want to remove the selected style class \"" + i_os.getObject() + "\"?", new YESNOPopup.IYesNoListener()
            {
                public void reactOnYes()
                {
                    removeStyleClass( i_os.getObject() );
                }

                public void reactOnNo()
                {
                }
            } );
        }
    }
    
    StyleWithParent m_style;
    
    /**
     * Only in the layout-editor preview does the list prepare itself, using a dummy style and no
     * listener.
     */
    public StyleEditorCSSClassList( )
    {
        if ( HttpSessionAccess.checkIfInLayoutEditorPreview() )
        {
            StyleWithParent styleWP = StyleLogic.findDummyStyle();
            prepare( styleWP, null );
        }
    }

    @Override
    public String getRootExpressionUsedInPage()
    {
        return "#{d.StyleEditorCSSClassList}";
    }

    public interface IListener
    {
        void reactOnSelection( String className );
    }

    public void prepare( StyleWithParent styleWP, IListener listener )
    {
        m_style = styleWP;
        m_listener = listener;
        
        // Reads the classes at once, so the grid is filled as soon as prepare returns.
        refresh();
    }
    
    String m_filter;
    String m_filterInfo;

    public String getFilter()
    {
        return m_filter;
    }

    public void setFilter( String value )
    {
        m_filter = value;
    }

    public String getFilterInfo()
    {
        return m_filterInfo;
    }

    public void setFilterInfo( String value )
    {
        m_filterInfo = value;
    }

    public void onFilterAction( ActionEvent event )
    {
        refresh();
    }

    /**
     * Rebuilds the rows from scratch on every call, keeping only names that contain the filter.
     * The match is case-sensitive.
     */
    public void refresh()
    {
        m_grid.getItems().clear();
        List<OriginString> oss = CSSStyleLogic.readCSSStyleClasses( m_style );
        // A null filter becomes empty, and every name contains the empty string, so all classes
        // are shown.
        if ( m_filter == null )
            m_filter = "";
        for ( OriginString os : oss )
        {
            if ( os.getObject().contains( m_filter ))
                m_grid.getItems().add( new GridItem( os ) );
        }
        m_filterInfo = null;
        // Info appears only while the filter hides rows: 3 matches out of 10 classes give "3 /
        // 10", and no hidden rows leave it null.
        if ( oss.size() != m_grid.getItems().size() )
            m_filterInfo = m_grid.getItems().size() + " / " + oss.size();
    }
    
    /**
     * Selects the first row whose name matches exactly and scrolls it into view. If the name is
     * not in the grid, for example because the filter hides it, nothing stays selected.
     */
    public void selectItem( String className )
    {

        m_grid.deselectCurrentSelection();
        for ( GridItem gi : m_grid.getItems() )
        {
            if ( gi.getName().equals( className))
            {
                m_grid.selectItem( gi );
                m_grid.ensureItemToBeDisplayed( gi );
                return;
            }
        }
       
    }

    public void position( String styleseq )
    {
        // The filter is cleared first so that it cannot hide the class being looked for.
        m_filter = null;
        refresh();
        m_grid.deselectCurrentSelection();
        for ( GridItem gi : m_grid.getItems() )
        {
            if ( gi.i_os.getObject().equals(styleseq))
            {
                m_grid.selectAndFocusItem( gi );
                return;
            }
        }
    }

    /**
     * Any failure is shown as an alert in the status bar with its message, and refresh is then
     * skipped. On success the removed class drops out of the grid.
     */
    protected void removeStyleClass( String styleClass )
    {
        try
        {
            CSSStyleLogic.removeStyleClass( m_style, styleClass );
            refresh();
        }
        catch ( Throwable t )
        {
            Statusbar.outputAlert( t.getMessage() );
        }
    }
}
