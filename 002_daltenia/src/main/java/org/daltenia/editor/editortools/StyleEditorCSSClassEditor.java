/*
 * Edits one CSS style class of a style, which may be a class nested inside others, as three
 * editable lists: style entries, risc values and variables. prepare binds each list to
 * CSSStyleLogic calls that read, update and remove entries. Each call is keyed by the same style
 * and a class-hierarchy path, which runs from the top class down to this class. prepare also
 * builds one child editor per sub class, each with a path one name longer, and prepares it in
 * turn, so the whole subtree is built at once. getTitle and getLeftIndent read the path, so they
 * need prepare to have run first.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.CSSStyleLogic;
import org.daltenia.editor.editortools.logic.ExtendedValue;
import org.daltenia.editor.editortools.logic.ExtendedValues;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.tool.CSSStyleClass;

@CCGenClass(expressionBase="#{d.StyleEditorCSSClassEditor}")
public class StyleEditorCSSClassEditor
    extends PageBeanComponent
    implements Serializable
{
    
    private IListener m_listener;
    private StyleWithParent m_style;
    private List<String> m_classHierarchy;

    /**
     * Sets up all three lists as growing grids with no headline and no search line. Only in the
     * layout-editor preview does it prepare itself, with a dummy style and a fixed one-name path,
     * so the page has content to render.
     */
    public StyleEditorCSSClassEditor( )
    {
        m_varUI.switchToGrowingGridMode();
        m_riscUI.switchToGrowingGridMode();
        m_styleUI.switchToGrowingGridMode();

        m_varUI.setGridSuppressHeadline( true );
        m_riscUI.setGridSuppressHeadline( true );
        m_styleUI.setGridSuppressHeadline( true );
        m_varUI.setGridRenderSearchLine( false );
        m_riscUI.setGridRenderSearchLine( false );
        m_styleUI.setGridRenderSearchLine( false );

        if ( HttpSessionAccess.checkIfInLayoutEditorPreview() )
        {
            List<String> ch = new ArrayList();
            ch.add( "risctabbedline" );
            StyleWithParent styleWP = StyleLogic.findDummyStyle();
            prepare( styleWP, ch, null );
        }
    }

    /**
    * Creates an editor for a sub class, nested inside the given parent editor.
    */
    public StyleEditorCSSClassEditor( StyleEditorCSSClassEditor parent )
    {
        m_varUI.switchToGrowingGridMode();
        m_riscUI.switchToGrowingGridMode();
        m_styleUI.switchToGrowingGridMode();
        
        m_varUI.setGridSuppressHeadline( true );
        m_riscUI.setGridSuppressHeadline( true );
        m_styleUI.setGridSuppressHeadline( true );
        m_varUI.setGridRenderSearchLine( false );
        m_riscUI.setGridRenderSearchLine( false );
        m_styleUI.setGridRenderSearchLine( false );
        
        // A non-null parent is what makes getPaneBorder add a left border. This constructor does
        // no preparing; the parent's prepare loop calls prepare on the child right after creating
        // it.
        m_parent  = parent;
    }
    
    @Override
    public String getRootExpressionUsedInPage()
    {
        return "#{d.StyleEditorCSSClassEditor}";
    }

    public interface IListener
    {
    }

    /**
     * Each call replaces the style, the path and the listeners of all three lists, and rebuilds
     * the child editors. The same instance can therefore be prepared again when another class is
     * chosen.
     */
    public void prepare( StyleWithParent style, List<String> classHierarchy, IListener listener )
    {
        m_classHierarchy = classHierarchy;
        m_style = style;
        m_listener = listener;
        // Style list: both new and changed entries go through updateStyleForStyle. After each edit
        // the list is refreshed so that it reads its rows again through getAllExtendedValues.
        m_styleUI.prepare( new ExtendedValueList.IListener()
        {

            @Override
            public void reactOnRemoveExtendedValue( String name )
            {
                CSSStyleLogic.removeStyleForStyle( m_style, m_classHierarchy, name );
                m_styleUI.refresh();
            }

            @Override
            public void reactOnNewExtendedValue( String name, String value )
            {
                CSSStyleLogic.updateStyleForStyle( m_style, m_classHierarchy, name, value );
                m_styleUI.refresh();
            }

            @Override
            public ExtendedValues getAllExtendedValues()
            {
                return CSSStyleLogic.readStylesForStyle( m_style, m_classHierarchy );
            }

            @Override
            public void reactOnChangeExtendedValue( String name, String value )
            {
                CSSStyleLogic.updateStyleForStyle( m_style, m_classHierarchy, name, value );
                m_styleUI.refresh();
            }

            @Override
            public boolean checkIfToRenderFieldInDetailPopup()
            {
                // Of the three lists, only the style list returns true here; the risc and variable
                // lists return false and supply a list of names instead.
                return true;
            }

            @Override
            public List<String> getValidValuesForNameInDetailPopup()
            {
                return null;
            }
        } );
        // Risc list: works the same way as the style list, but through the risc-value methods of
        // CSSStyleLogic.
        m_riscUI.prepare( new ExtendedValueList.IListener()
        {

            @Override
            public void reactOnRemoveExtendedValue( String name )
            {
                CSSStyleLogic.removeRiscValueForStyle( m_style, m_classHierarchy, name );
                m_riscUI.refresh();
            }

            @Override
            public void reactOnNewExtendedValue( String name, String value )
            {
                CSSStyleLogic.updateRiscValueForStyle( m_style, m_classHierarchy, name, value );
                m_riscUI.refresh();
            }

            @Override
            public ExtendedValues getAllExtendedValues()
            {
                return CSSStyleLogic.readRiscValuesForStyle( m_style, m_classHierarchy );
            }

            @Override
            public void reactOnChangeExtendedValue( String name, String value )
            {
                CSSStyleLogic.updateRiscValueForStyle( m_style, m_classHierarchy, name, value );
                m_riscUI.refresh();
            }

            @Override
            public boolean checkIfToRenderFieldInDetailPopup()
            {
                return false;
            }

            @Override
            public List<String> getValidValuesForNameInDetailPopup()
            {
                // Offers a fixed set of seven names, in this order.
                List<String> result = new ArrayList();
                result.add( "background" );
                result.add( "border" );
                result.add( "inset" );
                result.add( "margin" );
                result.add( "_backgroundModifierActive" );
                result.add( "_backgroundModifierDisabled" );
                result.add( "_backgroundModifierFocus" );
                return result;
            }
        } );
        // Variable list: works the same way, but through the variable methods of CSSStyleLogic.
        m_varUI.prepare( new ExtendedValueList.IListener()
        {

            @Override
            public void reactOnRemoveExtendedValue( String name )
            {
                CSSStyleLogic.removeVariableForStyle( m_style, m_classHierarchy, name );
                m_varUI.refresh();
            }

            @Override
            public void reactOnNewExtendedValue( String name, String value )
            {
                CSSStyleLogic.updateVariableForStyle( m_style, m_classHierarchy, name, value );
                m_varUI.refresh();
            }

            @Override
            public ExtendedValues getAllExtendedValues()
            {
                return CSSStyleLogic.readVariablesForStyle( m_style, m_classHierarchy );
            }

            @Override
            public void reactOnChangeExtendedValue( String name, String value )
            {
                CSSStyleLogic.updateVariableForStyle( m_style, m_classHierarchy, name, value );
                m_varUI.refresh();
            }

            @Override
            public boolean checkIfToRenderFieldInDetailPopup()
            {
                return false;
            }

            @Override
            public List<String> getValidValuesForNameInDetailPopup()
            {
                // readAllVariableNames fills a set, so a name found more than once appears once.
                // The names are then sorted: found names b, a, a give the list a, b.
                Set<String> all = new HashSet();
                StyleLogic.readAllVariableNames( m_style, m_classHierarchy, all );
                List<String> result = new ArrayList();
                result.addAll( all );
                Collections.sort( result );
                return result;
            }
        } );
        // Cleared first so that a repeated prepare does not add a second set of child editors.
        m_subEditors.clear();
        ExtendedValues subClassNames = CSSStyleLogic.readSubClassesForStyle( m_style, m_classHierarchy );
        for ( ExtendedValue subClassName : subClassNames )
        {
            StyleEditorCSSClassEditor ui = new StyleEditorCSSClassEditor( this );
            // The path is copied, so the child's longer path leaves this editor's path unchanged.
            // For example, path ["a"] and sub class "b" give the child the path ["a","b"].
            List<String> newHierarchy = new ArrayList( m_classHierarchy );
            newHierarchy.add( subClassName.getEffectiveValue() );
            // The child gets its own empty listener rather than this editor's listener.
            ui.prepare( m_style, newHierarchy, new IListener()
            {
            } );
            m_subEditors.add( new SubEditorsItem( ui ) );
        }
        // deeply nested classes start folded
        m_foldableOpened = true;
        // A path of one or two names starts open; a path of three or more, such as ["a","b","c"],
        // starts folded. The flag is set again on every prepare, so a fold state the user chose is
        // lost when the editor is prepared again.
        if ( m_classHierarchy.size() >= 3 )
        {
            m_foldableOpened = false;
        }
    }
    
    /**
     * Field initialisers run before the constructor body, so the lists already exist when the
     * constructors configure them.
     */
    ExtendedValueList m_styleUI = new ExtendedValueList();

    public ExtendedValueList getStyleUI()
    {
        return m_styleUI;
    }

    ExtendedValueList m_riscUI = new ExtendedValueList();

    public ExtendedValueList getRiscUI()
    {
        return m_riscUI;
    }

    ExtendedValueList m_varUI = new ExtendedValueList();

    public ExtendedValueList getVarUI()
    {
        return m_varUI;
    }
    /**
     * Holds one item per sub class of the current class; prepare fills it again each time.
     */
    List<SubEditorsItem> m_subEditors = new ArrayList();

    public List<SubEditorsItem> getSubEditors()
    {
        return m_subEditors;
    }
    
    /**
     * Wraps one child editor so that the page can reach it through getUi while iterating the list.
     */
    public class SubEditorsItem
                                   implements Serializable
    {

        StyleEditorCSSClassEditor i_ui;

        public SubEditorsItem( StyleEditorCSSClassEditor ui )
        {
            i_ui = ui;
        }

        public StyleEditorCSSClassEditor getUi()
        {
            return i_ui;
        }
    
    }
    
    public String getTitle()
    {
        // The class name, plus the name of its base class when one is set. For example, "button"
        // extending "base" gives "button, extends: base".
        CSSStyleClass sc = CSSStyleLogic.readStyleClass( m_style, m_classHierarchy );
        String title = sc.getName();
        if ( sc.getExtends() != null )
            title += ", extends: " + sc.getExtends();
        return title;
    }

    public int getLeftIndent()
    {
        // 50 per path entry: a top-level class gets 50, and a class two levels below it gets 150.
        return m_classHierarchy.size() * 50;
    }

    public String getPaneBorder()
    {
        // A top-level editor, which has no parent, gets only the bottom border; a nested editor
        // also gets a left border in the same colour.
        if ( m_parent == null )
            return "bottom:1;color:#00000018";
        return "bottom:1;left:1;color:#00000018";
    }

    StyleEditorCSSClassEditor m_parent;
    
    /**
     * Fold state bound to the page through the getter and setter below; the user can change it
     * after prepare has set its first value.
     */
    boolean m_foldableOpened;
    
    public boolean getFoldableOpened()
    {
        return m_foldableOpened;
    }
    
    public void setFoldableOpened( boolean value )
    {
        m_foldableOpened = value;
    }
 
}
