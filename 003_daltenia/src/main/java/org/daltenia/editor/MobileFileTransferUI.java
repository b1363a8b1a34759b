/*
 * Backs the mobile file transfer page, whose JSP path and expression root come from the two
 * generated getters. prepare stores the ProjectInfo that getProjectDirectory reads, so prepare
 * must run first; otherwise m_projectInfo is still null and getProjectDirectory throws a
 * NullPointerException.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

@CCGenClass(expressionBase = "#{t.MobileFileTransferUI}")
public class MobileFileTransferUI extends WorkpageDispatchedPageBean implements Serializable {

    //{generatorstart:content}
    public String getPageName() {
        return "/editor/mobilefiletransfer.jsp";
    }
    public String getRootExpressionUsedInPage() {
        return "#{t.MobileFileTransferUI}";
    }
    //{generatorend:content}

    //{generatorstart:listener}
    public static interface IListener extends Serializable {
    }
    //{generatorend:listener}
    private IListener m_listener;
    
    public MobileFileTransferUI(IWorkpageDispatcher workpageDispatcher) {
        super(workpageDispatcher);
    }

    ProjectInfo m_projectInfo;

    /**
     * Stores the listener and ProjectInfo passed in by the caller; a second call replaces both.
     */
    public void prepare(ProjectInfo projectInfo, IListener listener) {
        m_listener = listener;
        m_projectInfo = projectInfo;
    }

    public String getProjectDirectory() {
        return m_projectInfo.getProjectdirectory();
    }
}
