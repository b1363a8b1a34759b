/*
 * Shows a generated copy statement for one project so the user can edit it and copy it to the
 * client clipboard. prepare stores the project info and listener and generates the text once; the
 * page edits it through setAntText, and cancel hands control back to the listener.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.Clipboard;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.pagebean.PageBean;

/**
 * Dialog to create the ANT copy instruction for a project.
 */
@CCGenClass(expressionBase = "#{t.ConfigCreateAntCopyUI}")
public class ConfigCreateAntCopyUI extends PageBean implements Serializable
{
    public interface IListener extends Serializable
    {
        public void reactOnCancel();
    }

    private IListener m_listener;

    String m_antText;

    ProjectInfo m_projectInfo;

    @Override
    public String getPageName()
    {
        return "/editor/configcreateantcopy.jsp";
    }

    @Override
    public String getRootExpressionUsedInPage()
    {
        return "#{t.ConfigCreateAntCopyUI}";
    }

    /**
     * Must run before the page is shown; the text is generated only here, so later edits are kept
     * until the next prepare.
     */
    public void prepare(ProjectInfo pi, IListener listener)
    {
        m_projectInfo = pi;
        m_listener = listener;
        m_antText = LogicANTCopy.createAntCopyStatement(m_projectInfo);
    }

    public String getAntText()
    {
        return m_antText;
    }

    public void setAntText(String value)
    {
        m_antText = value;
    }

    public void onCopyClipboardAction(ActionEvent event)
    {
        // Copies the current, possibly edited, text rather than generating it again.
        Clipboard.copyToClientClipboard(m_antText);
        Statusbar.outputSuccess("Copied ANT script to clipboard");
    }

    /**
     * With no listener nothing happens; closing the dialog is left to the listener.
     */
    public void onCancel(ActionEvent event)
    {
        if (m_listener != null)
        {
            m_listener.reactOnCancel();
        }
    }
}
