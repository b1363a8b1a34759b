/*
 * Backs a JSF form where the user types a name and creates an empty function tree in a project. A
 * caller first calls prepare with the project and an optional listener. The create action then
 * trims the name, rejects empty or already existing names with a status bar alert, creates the
 * tree through Logic and finally tells the listener the new name.
 */
package org.daltenia.editor;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass(expressionBase = "#{t.CreateworkpalcefunctiontreeUI}")

public class CreateworkpalcefunctiontreeUI
    extends PageBean
    implements Serializable
{
    private IListener m_listener;
    String m_name;
    ProjectInfo m_projectInfo;

    @Override
    public String getPageName()
    {
        return "/editor/createworkpalcefunctiontree.jsp";
    }

    @Override
    public String getRootExpressionUsedInPage()
    {
        return "#{t.CreateworkpalcefunctiontreeUI}";
    }

    public CreateworkpalcefunctiontreeUI()
    {

    }

    /**
     * Must run before onCreateAction, because the project passed here is what Logic checks and
     * writes into.
     */
    public void prepare( ProjectInfo pi, IListener listener )
    {
        m_projectInfo = pi;
        m_listener = listener;
    }

    public void onCreateAction( ActionEvent event )
    {
        // Trimming first makes a blank entry such as "   " become "" so the emptiness check
        // rejects it, and the stored name has no surrounding spaces.
        if (m_name != null)
        	m_name = m_name.trim();
        if (ValueManager.isEmpty( m_name ))
        {
            Statusbar.outputAlert( "Please define a name." );
            return;
        }
        if (Logic.checkIfFunctionTreeExists( m_projectInfo, m_name ))
        {
            Statusbar.outputAlert( "This function tree already exists. Please define some other name." );
            return;
        }
        Logic.createEmptyFunctionTree( m_projectInfo, m_name );
        // The tree is already created at this point, so a null listener only skips the
        // notification.
        if (m_listener != null)
            m_listener.reactOnCreated( m_name );
    }

    public String getName()
    {
        return m_name;
    }

    public void setName( String value )
    {
        m_name = value;
    }

    public interface IListener
        extends
        Serializable
    {
        public void reactOnCreated( String name );
    }

}
