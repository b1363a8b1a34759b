/*
 * Page bean for the dialog that creates a control library. The user enters a prefix and a package
 * name. onCreateAction validates them through checkInput, asks Logic to create the library from a
 * template and turns the returned list into protocol text for the page. On failure it stores a
 * stack trace there instead. onExitAction only forwards to the listener given in prepare.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass( expressionBase = "#{t.CreatecontrollibraryUI}" )
public class CreatecontrollibraryUI extends PageBean implements Serializable
{

    public static interface IListener extends Serializable
    {
        void reactOnExit();
    }

    private IListener m_listener;

    String            m_packageName;

    String            m_prefix;

    ProjectInfo       m_projectInfo;

    /**
     * Text shown in the page; each create action replaces it with either the file list or a stack
     * trace.
     */
    String            m_protocol;

    public String getPageName()
    {
        return "/editor/createcontrollibrary.jsp";
    }

    @Override
    public String getRootExpressionUsedInPage()
    {
        return "#{t.CreatecontrollibraryUI}";
    }

    public void prepare(
            ProjectInfo projectInfo,
            IListener listener )
    {
        m_projectInfo = projectInfo;
        m_listener = listener;
    }

    public void onCreateAction(
            ActionEvent event )
    {
        // On invalid input the error is already shown by checkInput, and the protocol stays
        // unchanged.
        boolean success = checkInput();
        if ( !success )
            return;
        try
        {
            List<String> result = Logic.createControlLibraryFromTemplate( m_projectInfo, m_prefix, m_packageName );
            StringBuffer sb = new StringBuffer();
            sb.append( "Protocol of file creation:\n\n" );
            // Each entry returned by Logic becomes one line under the heading.
            for ( String s : result )
                sb.append( s + "\n" );
            m_protocol = sb.toString();
        }
        catch ( Throwable t )
        {
            // The full stack trace goes into the protocol area, and the short message goes to the
            // status bar.
            m_protocol = ValueManager.getStackstraceString( t );
            Statusbar.outputAlert( t.getMessage() );
        }
    }

    public void onExitAction(
            ActionEvent event )
    {
        if ( m_listener != null )
            m_listener.reactOnExit();
    }

    public String getPackageName()
    {
        return m_packageName;
    }

    public void setPackageName(
            String value )
    {
        m_packageName = value;
    }

    public String getPrefix()
    {
        return m_prefix;
    }

    public void setPrefix(
            String value )
    {
        m_prefix = value;
    }

    public String getProtocol()
    {
        return m_protocol;
    }

    public void setProtocol(
            String value )
    {
        m_protocol = value;
    }

    /**
     * Stops at the first failed rule, in this order: prefix present, prefix of at least 4
     * characters, package present, prefix made only of word characters (letters, digits,
     * underscore), and package matching a pattern of word characters joined by dots. The message
     * is shown as a status bar error and false is returned. For example, prefix "abc" fails on
     * length before the package is looked at.
     */
    private boolean checkInput()
    {
        try
        {
            if ( m_prefix == null || m_prefix.length() == 0 )
                throw new Exception( "Prefix is not defined" );
            if ( m_prefix.length() < 4 )
                throw new Exception( "Please define a prefix with minimum lenght of 4 characters" );
            if ( m_packageName == null || m_packageName.length() == 0 )
                throw new Exception( "Package name is not defined" );
            if ( !ValueManager.checkIfStringMatchesRegularExpression( m_prefix, "[\\w]+" ) )
                throw new Exception( "Prefix does must only contain simple characters and numbers" );
            if ( !ValueManager.checkIfStringMatchesRegularExpression( m_packageName, "(?:^\\w+|\\w+\\.\\w+)+$" ) )
                throw new Exception( "Prefix does must only contain simple characters and numbers, separated by \".\"" );
        }
        catch ( Throwable t )
        {
            Statusbar.outputError( t.getMessage() );
            return false;
        }
        return true;
    }

}
