/*
 * Edits a fixed set of seven global variables of a style in one list. readValues reads all global
 * variables and keeps only the listed ones, in list order, skipping any that the style does not
 * define. Removing and changing go to the global-variable methods of CSSStyleLogic. prepare hides
 * the list's command line, search line and headline.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.CSSStyleLogic;
import org.daltenia.editor.editortools.logic.ExtendedValue;
import org.daltenia.editor.editortools.logic.ExtendedValues;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;

@CCGenClass(expressionBase="#{d.StyleEditorCSSImportantVariables}")
public class StyleEditorCSSImportantVariables
    extends PageBeanComponent
    implements Serializable
{

    private IListener m_listener;

    public StyleEditorCSSImportantVariables( )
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
        return "#{d.StyleEditorCSSImportantVariables}";
    }

    public interface IListener
    {
    }

    ExtendedValueList m_listUI = new ExtendedValueList();

    public ExtendedValueList getListUI()
    {
        return m_listUI;
    }

    StyleWithParent m_styleWP;

    /**
     * Replaces the style and binds the list to it; the three display switches are set after the
     * list's prepare call.
     */
    public void prepare( StyleWithParent style, IListener listener )
    {
        m_styleWP = style;
        m_listener = listener;
        m_listUI.prepare( new ExtendedValueList.IListener()
        {

            @Override
            public void reactOnRemoveExtendedValue( String name )
            {
                CSSStyleLogic.removeGlobalVariable( m_styleWP, name );
                m_listUI.refresh();
            }

            @Override
            public void reactOnNewExtendedValue( String name, String value )
            {
                // Adding a variable is not offered here; this handler throws an Error instead of
                // storing anything.
                throw new Error( "Should not be possible..." );
            }

            @Override
            public void reactOnChangeExtendedValue( String name, String value )
            {
                CSSStyleLogic.updateGlobalVariable( m_styleWP, name, value );
            }

            @Override
            public ExtendedValues getAllExtendedValues()
            {
                return readValues();
            }

            @Override
            public boolean checkIfToRenderFieldInDetailPopup()
            {
                return true;
            }

            @Override
            public List<String> getValidValuesForNameInDetailPopup()
            {
                return null;
            }
        } );
        m_listUI.setRenderCommandLine( false );
        m_listUI.setGridRenderSearchLine( false );
        m_listUI.setGridSuppressHeadline( true );
    }
    
    /**
     * Static, so every instance shows the same names. The order of this list is the row order
     * shown.
     */
    final static List<String> s_importantVariables = new ArrayList();
    static
    {
        s_importantVariables.add( "@baseColor@" );
        s_importantVariables.add( "@baseColorDark@" );
        s_importantVariables.add( "@baseColorLight@" );
        s_importantVariables.add( "@fontFamily@" );
        s_importantVariables.add( "@fontDefaultSize@" );
        s_importantVariables.add( "@fontBigSize@" );
        s_importantVariables.add( "@buttonBackground@" );
    }
    
    private ExtendedValues readValues()
    {
        ExtendedValues all = CSSStyleLogic.readGlobalVariables( m_styleWP );
        ExtendedValues result = new ExtendedValues();
        for ( String variable : s_importantVariables )
        {
            ExtendedValue ev = all.getExtendedValueObject( variable );
            if ( ev != null )
                result.add( ev );
        }
        return result;
    }
    
   
}
