/*
 * Lets the user pick a server directory and clean it up after confirming. prepare stores the
 * project info and fills the file field with the project's webcontent directory, and the page asks
 * getNoConflictDetected about that project. onCleanUpAction checks that the chosen path exists and
 * is a directory, then asks in a yes/no popup. Only Yes runs cleanUpExecute, which calls
 * Logic.cleanUpWebcontentcc and shows where the safety copy was put. The listener learns of
 * closing through Cancel or through the final OK popup.
 */
package org.daltenia.editor;

import java.io.File;
import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.pbc.CCServerFileField;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.defaultscreens.OKPopup;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.util.file.FileManager;

@CCGenClass (expressionBase="#{t.DirectoryCleanUpUI}")
public class DirectoryCleanUpUI
    extends PageBean
    implements Serializable
{
    public static interface IListener
    {
        public void reactOnClosed();
    }
    
    //----------------------------------------------------------------------------
    //--- PUBLIC AREA
    //----------------------------------------------------------------------------
    
    @Override
    public String getPageName()
    {
        return "/editor/directorycleanup.jsp";
    }    

    @Override
    public String getRootExpressionUsedInPage()
    {
        return "#{t.DirectoryCleanUpUI}";
    }
    
    public void prepare(ProjectInfo pi, IListener listener) 
    {
        m_projectInfo = pi;
        // With a null project info, the field keeps the name it already had.
        if (pi != null)
        {
            m_serverFileField.setFileName(pi.getWebcontentdirectory());
        }
        m_listener = listener;
    }

    public CCServerFileField getServerFileField()
    {
        return m_serverFileField;
    }
    
    // Computed from the stored project info on each call, not cached.
    public boolean getNoConflictDetected()
    {
        return Logic.checkIfToCleanUpWebcontentcc(m_projectInfo);
    }
    
    public void onCancelAction( ActionEvent event )
    {
        if (m_listener != null)
        {
            m_listener.reactOnClosed();
        }
    }
    
    public void onCleanUpAction(ActionEvent event)
    {
        // The variable is final so the Yes callback can capture it, and the name checked below is
        // the same one cleaned up, even if the field changes while the popup is open.
        final String dirName = m_serverFileField.getFileName();
        // Each check ends the action with a status bar alert before any popup, so the confirmation
        // only appears for an existing directory.
        if (!FileManager.checkIfFileExists(dirName))
        {
            Statusbar.outputAlert("The directory " + dirName + " does not exist. Please check.");
            return;
        }
        File f = new File(dirName);
        if (!f.isDirectory())
        {
            Statusbar.outputAlert("The selected file " + dirName + " is not a directory. Please check.");
            return;
        }
        YESNOPopup ynp = YESNOPopup.createInstance("Clean up directory", "The directory " + dirName + " will be cleaned up.", new YESNOPopup.IYesNoListener()
        {
            @Override
            public void reactOnYes()
            {
                cleanUpExecute(dirName);                    
            }
            // Answering No does nothing here and the listener is not told.
            @Override
            public void reactOnNo()
            {
            }
        });
        ynp.setTextYes("Clean up");
        ynp.setTextNo("Cancel");
        ynp.setWidth(600);
    }
    
    private void cleanUpExecute(String dirName)
    {
        try
        {
            // The returned string names the directory that holds the safety copy, and it is
            // appended to the confirmation text.
            String result = Logic.cleanUpWebcontentcc(dirName);
            OKPopup.createInstance("Directory was cleaned up", "The directory " + dirName + " was cleaned up. A safety copy of the previous content was created in the directory:\n\n" + result, new OKPopup.IOKListener()
            {
                @Override
                public void reactOnOK()
                {
                    // The listener is told only after the user acknowledges the OK popup, not as
                    // soon as the clean-up returns.
                    if (m_listener != null)
                    {
                        m_listener.reactOnClosed();
                    }
                }
            });
        }
        catch (Throwable t)
        {
            // On failure only the exception message reaches the status bar, and the listener is
            // not notified.
            Statusbar.outputAlert(t.getMessage());
        }
    }
    
    
    //----------------------------------------------------------------------------
    //--- PRIVATE AREA
    //----------------------------------------------------------------------------
    
    private IListener m_listener;
    
    CCServerFileField m_serverFileField = new CCServerFileField();
    
    ProjectInfo m_projectInfo;
}
