/*
 * Wraps a stream-store detail page for one entry and, after each save on that page, asks for the
 * current project's sources to be refreshed in the IDE. The constructor creates the inner detail
 * page on the same dispatcher. prepare passes the start info on to the inner page and installs the
 * save listener that calls refreshIDEProject.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.rttools.StreamStoreDetailUI;
import org.daltenia.workplace.IPrepareByWorkpageStartInfo;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.IWorkpageStartInfo;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

@CCGenClass (expressionBase="#{t.StStDetailUI}")
public class StStDetailUI extends WorkpageDispatchedPageBean implements Serializable, IPrepareByWorkpageStartInfo {

    StreamStoreDetailUI m_detailPage;

    public StStDetailUI(IWorkpageDispatcher workpageDispatcher) {
        super(workpageDispatcher);
        m_detailPage = new StreamStoreDetailUI (workpageDispatcher);
    }

    //<editor-fold defaultstate="collapsed" desc="generated code">
    public String getPageName() {
        return "/editor/ststdetail.jsp";
    }

    public String getRootExpressionUsedInPage() {
        return "#{t.StStDetailUI}";
    }

    //</editor-fold>:e1*MKqm2gAADC/43JcAAAAp

    public StreamStoreDetailUI getDetailPage ()
    {
        return m_detailPage;
    }
   
    @Override
    public void prepare(IWorkpageStartInfo workpageStartInfo) {
        m_detailPage.prepare(workpageStartInfo);
        m_detailPage.setListener(new StreamStoreDetailUI.IListener() {
            public void reactOnSave() {
                refreshIDEProject ();
            }
        });
    }
    
    private void refreshIDEProject  ()
    {
        try
        {
            // Expects the top owner to be a Tools bean. Any failure, such as another owner type or
            // a missing project, is swallowed, so the refresh never disturbs the completed save.
            ProjectInfo pi = ((Tools) getOwningDispatcher().getTopOwner()).getCurrentProjectInfo();
            Logic.triggerSrcUpdateInEclipse(pi);
        }
        catch (Throwable t)
        {
        }
    }

}
