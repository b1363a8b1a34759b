/*
 * Holds the id and folder of a new object type while the dialog is open. prepare resets the id and
 * stores the folder and listener. The page then binds id and folder through the getters and
 * setters, and OK or Cancel hands the outcome to the listener given to prepare, so prepare must
 * run before either action.
 */
package org.daltenia.ccaddons.dof.ui;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

/**
 * Dialog asking for the id (and folder) of a new object type.
 */
@CCGenClass(expressionBase = "#{d.DOFToolXMLTreeNew}")
public class DOFToolXMLTreeNew
    extends PageBeanComponent
    implements Serializable
{
    public interface IListener
    {
        public void reactOnNew(String id, String folder);

        public void reactOnCancel();
    }

    private IListener m_listener;

    String m_id;

    String m_folder;

    public String getRootExpressionUsedInPage()
    {
        return "#{d.DOFToolXMLTreeNew}";
    }

    public void prepare(String folder, IListener listener)
    {
        m_folder = folder;
        m_listener = listener;
        // Cleared so that a reused dialog does not show the id typed last time.
        m_id = null;
    }

    public String getId()
    {
        return m_id;
    }

    public void setId(String id)
    {
        m_id = id;
    }

    public String getFolder()
    {
        return m_folder;
    }

    public void setFolder(String folder)
    {
        m_folder = folder;
    }

    /**
     * The id must be a simple name (letters, digits, underscore); the folder says where it goes.
     */
    public void onOkAction(ActionEvent event)
    {
        // A null id counts as empty and fails the check below; surrounding blanks are dropped, so
        // "  Customer " is accepted as "Customer".
        String id = m_id == null ? "" : m_id.trim();
        // The first character may not be a digit: "_a1" passes, while "1a" and "a.b" fail.
        if (!id.matches("[A-Za-z_][A-Za-z0-9_]*"))
        {
            Statusbar.outputAlert("Please define an id made of letters, digits and '_'.");
            return;
        }
        // A null folder is passed on as "".
        m_listener.reactOnNew(id, m_folder == null ? "" : m_folder);
    }

    public void onCancelAction(ActionEvent event)
    {
        m_listener.reactOnCancel();
    }
}
