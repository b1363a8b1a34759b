/*
 * Declares what the editor offers to tool pages: the current project, its two class loaders and
 * the open page, plus calls that open pages or dialogs and trigger project refresh, web
 * application reload and deployment.
 */
package org.daltenia.editor.tools;

import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.util.ENUMFileMode;
import org.daltenia.workplace.WorkpageStartInfo;

/**
 * The editor's tool set as seen by tools (IToolUI2): the current project and page, and the
 * project and deployment functions.
 */
public interface ICCToolSet
{
    /**
     * Wraps the cause of a failed lookup so that callers of findToolsetDirectory get one checked
     * exception type.
     */
    public static class ExceptionToolsetDirectoryNotFound extends Exception
    {
        public ExceptionToolsetDirectoryNotFound(Throwable cause)
        {
            super(cause);
        }
    }

    public String findToolsetDirectory() throws ExceptionToolsetDirectoryNotFound;

    public ProjectInfo getCurrentProjectInfo();

    public ClassLoader getCurrentProjectClassLoader();

    public ClassLoader getCurrentProjectIndependentClassLoader();

    public String getCurrentPage();

    public ENUMFileMode getCurrentPageFileMode();

    public void openPage(ENUMFileMode pageFileMode, String page);

    public void openDialogInContentArea(WorkpageStartInfo wpsi, IPageBean pageBean);

    public void refreshProject();

    public void reloadWebApp();

    public void hotDeployWebApp();

    public void redeployAndReloadWebapp();

    public void redeployAndAutoReload();

    public void reloadProjectClassLoader(Object trigger);
}
