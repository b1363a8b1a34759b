/*
 * Upgrades a loaded 2.x project to 3.0 in two steps. prepare scans the project's web content
 * directory and lists what would change, and onExecuteUpgrade then applies exactly those lists, so
 * prepare must run first. The scan collects .jnlp and .html files that mention any jar name in
 * FROMJARS, plus the FROMJARS jars present in the library folder, and writes a protocol text that
 * the page shows through getProtocol. Execution rewrites old jar names to their TOJARS
 * counterparts, deletes the listed jars, records a result for each file and hides the upgrade
 * button.
 */
package org.daltenia.editor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.ApplicationErrorInfo;
import org.daltenia.jsfserver.elements.ApplicationErrorInfoDuringSet;
import org.daltenia.jsfserver.util.IErrorAware;
import org.daltenia.util.file.FileManager;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedBean;

/**
 * Controller for "Upgrade 3.0" function for 2.x projects.
 */
public class Upgrade3UI
    extends WorkpageDispatchedBean
    implements IErrorAware
{
    /**
     * Filled only by buildActivityList; holds the absolute paths of files whose text mentions an
     * outdated jar name.
     */
    List<String> m_fileNames2Investigate = new ArrayList<String>();
    
    List<String> m_fileNames2BeRemoved = new ArrayList<String>();
    
    /**
     * Parallel to TOJARS by index: entry i is replaced by TOJARS entry i, so both arrays must keep
     * the same length and order.
     */
    String[] FROMJARS = new String[] {
        "jasperreports-3.0.0.jar",
        "itext-1.3.1.jar",
        "poi-3.0.1-FINAL-20070705.jar",
        "commons-beanutils-1.7.jar",
        "commons-collections-2.1.jar",
        "commons-digester-1.7.jar",
        "commons-javaflow-20060411.jar",
        "commons-logging-1.0.2.jar",
        "commons-logging-api-1.0.2.jar",
    };
    
    String[] TOJARS = new String[] {
        "jasperreports.jar",
        "iText.jar",
        "poi.jar",
        "commons-beanutils.jar",
        "commons-collections.jar",
        "commons-digester.jar",
        "commons-javaflow.jar",
        "commons-logging.jar",
        "commons-logging-api.jar",
    };
    
    /**
     * Shown on the page; replaced by the scan report in prepare and by the execution log in
     * onExecuteUpgrade.
     */
    String m_protocol = "Not yet written.";

    boolean m_buttonUpgradeRendered = true;
    
    public Upgrade3UI(IWorkpageDispatcher dispatcher)
    {
        super(dispatcher);
    }
    
    public String getProtocol()
    {
        return m_protocol;
    }
    
    public boolean getButtonUpgradeRendered()
    {
        return m_buttonUpgradeRendered;
    }

    public void prepare()
    {
        buildActivityList();
    }

    /**
     * Works only on the lists built by the last prepare, without scanning again. Each file is
     * handled inside its own try, so an error is logged in the protocol and the remaining files
     * still run.
     */
    public void onExecuteUpgrade(ActionEvent event)
    {
        m_protocol = "";
 
        m_protocol += "(1.) Files with references to outdated client libraries:\n";
        m_protocol += "========================================================\n";
        for (String fileName : m_fileNames2Investigate)
        {
            try
            {
                m_protocol += "Updating file " + fileName + "\n";
                String content = FileManager.readUTF8File(fileName, true);
                // Every old name is replaced in turn on the same content, so a file referencing
                // several jars is fixed in one write.
                for (int i=0; i<FROMJARS.length;i++)
                    content = content.replace(FROMJARS[i], TOJARS[i]);
                FileManager.writeUTF8File(fileName, content, true);
                m_protocol += "...finished!\n";
            }
            catch (Throwable t)
            {
                m_protocol += "Error occurred: " + t.toString() + "\n";
            }
        }
        
        m_protocol += "\n\n";
        m_protocol += "(2.) Outdated client libraries:\n";
        m_protocol += "===============================\n";
        for (String fileName : m_fileNames2BeRemoved)
        {
            try
            {
                m_protocol += "Removing file " + fileName + "\n";
                // Deletes only the paths found to exist during the scan, all below daltenia/lib.
                FileManager.deleteFile(fileName);
                m_protocol += "...finished!\n";
            }
            catch (Throwable t)
            {
                m_protocol += "Error occurred: " + t.toString() + "\n";
            }
        }
        
        m_protocol += "\n\n";
        m_protocol += "Use TOOLS => CLEAN DEPLOYED WEBAPP & RELOAD SERVER within next reload inside the Layout Editor.";
        
        m_protocol += "\n\n";
        m_protocol += "You may need to restart the servlet container (Tomcat) one time after upgrade.";
        
        // Hidden after one run so the same lists are not applied twice from this page; prepare
        // shows the button again.
        m_buttonUpgradeRendered = false;
        
    }
    
    /**
     * Both error callbacks only show the exception text as a status bar alert.
     */
    public void onApplicationError(ApplicationErrorInfo aei)
    {
        Statusbar.outputAlert(aei.getException().toString());
    }
    
    public void onApplicationErrorDuringSet(ApplicationErrorInfoDuringSet aeids)
    {
        Statusbar.outputAlert(aeids.getException().toString());
    }

    /**
     * Resets all state before scanning, so a repeated prepare never keeps entries from an earlier
     * run.
     */
    private void buildActivityList()
    {
        m_buttonUpgradeRendered = true;
        m_protocol = "";
        m_fileNames2Investigate.clear();
        m_fileNames2BeRemoved.clear();

        // The owning dispatcher must be a Tools instance, since the current project is taken from
        // it.
        Tools t = (Tools) getOwningDispatcher();
        ProjectInfo currentProject = t.getCurrentProjectInfo();
        if (currentProject == null)
        {
            m_protocol = "No project loaded. Select a project first.";
            m_buttonUpgradeRendered = false;
            return;
        }
        
        StringBuffer protocol = new StringBuffer();

        protocol.append("(1.) Files with references to outdated client libraries:\n");
        protocol.append("========================================================\n");
        String webcontentDir = currentProject.getWebcontentdirectory();
        List<File> files = FileManager.getFilesOfDirectory(webcontentDir);
        for (File file : files)
        {
            String fileName = file.getAbsolutePath();
            // Only .jnlp and .html files are read; a file is listed once, at its first matching
            // jar name.
            if (fileName.endsWith(".jnlp") || fileName.endsWith(".html"))
            {
                boolean oldJars = false;
                String content = FileManager.readUTF8File(fileName, true);
                for (String jar: FROMJARS)
                    if (content.contains(jar))
                    {
                        oldJars = true;
                        break;
                    }
                if (oldJars)
                {
                    m_fileNames2Investigate.add(fileName);
                }
            }
        }
        for (String fileName: m_fileNames2Investigate)
        {
            protocol.append(fileName + "\n");
        }
        protocol.append("Result: " + m_fileNames2Investigate.size() + " files with references to outdated client libraries\n");
        protocol.append("\n");
        
        protocol.append("(2.) Outdated client libraries\n");
        protocol.append("==============================\n");
        for (String jar: FROMJARS)
        {
            // The outdated jars are looked for only under daltenia/lib of the web content directory.
            String fn = webcontentDir + "/daltenia/lib/" + jar;
            if (FileManager.checkIfFileExists(fn))
                m_fileNames2BeRemoved.add(fn);
        }
        for (String fileName: m_fileNames2BeRemoved)
        {
            protocol.append(fileName + "\n");
        }
        protocol.append("Result: " + m_fileNames2BeRemoved.size() + " outdated client libraries\n");
        
        // When nothing was found, the button is hidden and the protocol says that no upgrade is
        // needed.
        if (m_fileNames2BeRemoved.size() == 0 && m_fileNames2Investigate.size() == 0)
        {
            protocol.append("\n\n");
            protocol.append("There are no 3.0 upgrade activities to be applied.");
            m_buttonUpgradeRendered = false;
        }

        m_protocol = protocol.toString();
    }
}
