/*
 * Combines the class list with a single class editor. Selecting a class in the list prepares the
 * editor for that class as a one-name path. The add action opens a modal popup; when a class is
 * created there, the list is refreshed and the new class is selected. position is passed on to the
 * list.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;

@CCGenClass(expressionBase="#{d.StyleEditorCSSClassesEditor}")
public class StyleEditorCSSClassesEditor
    extends PageBeanComponent
    implements Serializable
{

    private IListener m_listener;

    public StyleEditorCSSClassesEditor( )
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
        return "#{d.StyleEditorCSSClassesEditor}";
    }

    public interface IListener
    {
    }

    StyleWithParent m_style;
    StyleEditorCSSClassList m_classesUI = new StyleEditorCSSClassList();

    public void prepare( StyleWithParent style, IListener listener )
    {
        m_style = style;
        m_listener = listener;
        // The list's selection listener forwards the chosen name to showClass.
        m_classesUI.prepare( style, new StyleEditorCSSClassList.IListener()
        {
            public void reactOnSelection( String cssClassName )
            {
                showClass( cssClassName );
            }
        } ); 
    }
    
    public StyleEditorCSSClassList getClassesUI()
    {
        return m_classesUI;
    }
    
    StyleEditorCSSClassEditor m_classUI;

    public StyleEditorCSSClassEditor getClassUI()
    {
        return m_classUI;
    }
    
    /**
     * Every way out of the popup closes it: creating a class, cancelling, or the user closing it.
     * On create, the list is updated before the popup closes.
     */
    public void onAddNewClassAction( ActionEvent event )
    {
        StyleEditorCSSNewClass ui = new StyleEditorCSSNewClass();
        ui.prepare( m_style, new StyleEditorCSSNewClass.IListener()
        {
            @Override
            public void reactOnStyleCreated( String className, String extendsClassName )
            {
                reactOnAddClass( className, extendsClassName );
                closePopup( ui );
            }
            @Override
            public void reactOnCancel()
            {
                closePopup( ui );
            }
        } ); 
        openModalPopup( ui, "Create CSS class", 0, 0, new ModalPopup.IModalPopupListener()
        {
            public void reactOnPopupClosedByUser()
            {
                closePopup( ui );
            }
        }); 
    }

    /**
     * Passed on to the list, which clears its filter before selecting.
     */
    public void position( String styleseq )
    {
        m_classesUI.position( styleseq );
    }
    
    /**
     * The editor is created on the first selection and reused afterwards, so getClassUI returns
     * null until a class has been selected. Each selection prepares it again with the path
     * [cssClassName], which also rebuilds its sub-class editors.
     */
    private void showClass( String cssClassName )
    {
        if ( m_classUI == null )
            m_classUI = new StyleEditorCSSClassEditor();
        List<String> hier = new ArrayList();
        hier.add( cssClassName );
        m_classUI.prepare( m_style, hier, new StyleEditorCSSClassEditor.IListener()
        {
        }); 
    }
    
    private void reactOnAddClass( String className, String extendsClassName )
    {
        // refresh makes the new class appear in the list. selectItem then looks for the exact
        // name, but only among the rows the current filter lets through.
        m_classesUI.refresh();
        m_classesUI.selectItem( className );
    }
}
