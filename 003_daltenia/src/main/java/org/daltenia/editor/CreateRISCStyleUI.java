/*
 * Page bean for the dialog that creates a RISC style. prepare stores the project and listener and
 * fills the "other style" choice list with the style names StyleLogic finds. The base is either
 * one of five fixed default styles, set through the base-type property, or any style picked from
 * that list and bound to styleBase. onCreateAction validates the name and base, rejects reserved
 * and existing names, writes the style through CreateRISCStyleLogic and shows the protocol in a
 * popup. The listener is told about the new style only when that popup is confirmed.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.OKPopup;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.pagebean.PageBean;

@CCGenClass( expressionBase = "#{t.CreateRISCStyleUI}" )
public class CreateRISCStyleUI extends PageBean implements Serializable
{

    /**
     * Called with the new style's name after the user confirms the result popup.
     */
    public static interface IListener
    {
        void onRISCStyleCreated(
                String styleName );
    }

    private IListener    m_listener;

    String               m_styleName;

    ProjectInfo          m_projectInfo;

    /**
     * Starts on the first of the known default bases, so the dialog has a valid base before any
     * choice is made.
     */
    String               m_styleBase               = "default202507risc";

    ValidValuesBinding   m_otherStyleVVS           = new ValidValuesBinding();

    public String getPageName()
    {
        return "/editor/createriscstyle.jsp";
    }

    @Override
    public String getRootExpressionUsedInPage()
    {
        return "#{t.CreateRISCStyleUI}";
    }

    public void prepare(
            ProjectInfo projectInfo,
            IListener listener )
    {
        m_listener = listener;
        m_projectInfo = projectInfo;

        List<String> names = org.daltenia.editor.editortools.logic.StyleLogic.readAvailableStyleNames( m_projectInfo );
        m_otherStyleVVS.clear();
        for ( String name : names )
            m_otherStyleVVS.addValidValue( name, name );
    }

    public String getStyleName()
    {
        return m_styleName;
    }

    public void setStyleName(
            String value )
    {
        m_styleName = value;
    }

    public String getStyleBase()
    {
        return m_styleBase;
    }

    public void setStyleBase(
            String value )
    {
        m_styleBase = value;
    }

    public ValidValuesBinding getOtherStyleVVS()
    {
        return m_otherStyleVVS;
    }

    /**
     * Returns the base itself when it is one of the five known defaults, otherwise "other". For
     * example, a base picked from the other-style list reports "other".
     */
    public String getStyleBaseType()
    {
        if ( "default202507risc".equals( m_styleBase ) )
            return m_styleBase;
        if ( "default202206risc".equals( m_styleBase ) )
            return m_styleBase;
        if ( "default202201risc".equals( m_styleBase ) )
            return m_styleBase;
        if ( "default202006risc".equals( m_styleBase ) )
            return m_styleBase;
        if ( "default201812risc".equals( m_styleBase ) )
            return m_styleBase;
        return "other";
    }

    /**
     * A known default name is stored as the base. Any other value, including "other", sets the
     * base to null until a style is picked from the list; until then onCreateAction stops with
     * "Please define a style base".
     */
    public void setStyleBaseType(
            String value )
    {
        if ( "default202507risc".equals( value ) )
            m_styleBase = value;
        else if ( "default202206risc".equals( value ) )
            m_styleBase = value;
        else if ( "default202201risc".equals( value ) )
            m_styleBase = value;
        else if ( "default202006risc".equals( value ) )
            m_styleBase = value;
        else if ( "default201812risc".equals( value ) )
            m_styleBase = value;
        else
            m_styleBase = null;
    }

    public void onCreateAction(
            ActionEvent event )
    {
        try
        {

            if ( m_styleName == null || m_styleName.trim().length() == 0 )
            {
                Statusbar.outputAlert( "Please define a style name." );
                return;
            }
            if ( m_styleBase == null || m_styleBase.trim().length() == 0 )
            {
                Statusbar.outputAlert( "Please define a style base." );
                return;
            }
            // The name is trimmed after the emptiness check, so the checks, the files and the
            // listener all use the trimmed name.
            m_styleName = m_styleName.trim();

            if ( !CreateRISCStyleLogic.checkStyleName( m_styleName ) )
            {
                Statusbar.outputAlert(
                        "Please use different name: default* and cc* are reserved to CaptainCasa default styles." );
                return;
            }

            if ( CreateRISCStyleLogic.checkIfStyleExists( m_projectInfo, m_styleName ) )
            {
                Statusbar.outputAlert( "Style already exists." );
                return;
            }

            // The files are written before the popup appears; the listener call sits only in the
            // popup's OK callback.
            String protocol = CreateRISCStyleLogic.createStyle( m_projectInfo, m_styleName, m_styleBase );
            OKPopup okp = OKPopup.createInstance( "Style created - protocol", protocol, new OKPopup.IOKListener()
            {
                @Override
                public void reactOnOK()
                {
                    if ( m_listener != null )
                        m_listener.onRISCStyleCreated( m_styleName );
                }
            } );
            okp.getModalPopup().setWidth( 1050 );
            okp.getModalPopup().setHeight( 270 );
        }
        catch ( Throwable t )
        {
            // Any failure, including a missing style directory, ends here with the exception
            // message in the status bar.
            Statusbar.outputAlert( t.getMessage() );
        }
    }

}
