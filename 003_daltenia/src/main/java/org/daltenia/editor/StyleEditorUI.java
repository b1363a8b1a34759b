/*
 * Page bean that hosts a style editor for one named style of a project. prepare passes the project
 * and style name to the editor and makes each save hot-deploy the project. prepareWorkpageListener
 * adds a close guard to the workpage: a normal close is refused and a YES/NO popup appears, and
 * only YES force-closes the workpage.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.StyleEditor;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDefaultLifecycleListener;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

@CCGenClass(expressionBase = "#{t.StyleEditorUI}")
public class StyleEditorUI extends WorkpageDispatchedPageBean implements Serializable {

    private IListener m_listener;

    /**
     * Created together with the bean; it stays unconfigured until prepare passes it the project
     * and style.
     */
    StyleEditor m_styleEditor = new StyleEditor();

    ProjectInfo m_projectInfo;
    String m_styleName;

    //<editor-fold defaultstate="collapsed" desc="generated code">
    public String getPageName() {
        return "/editor/styleeditor.jsp";
    }

    public String getRootExpressionUsedInPage() {
        return "#{t.StyleEditorUI}";
    }

    //</editor-fold>:d1*MKqm2gAADC/43JcAAAAp
    public StyleEditorUI(IWorkpageDispatcher workpageDispatcher) {
        super(workpageDispatcher);
    }

    public void prepare(ProjectInfo pi, String styleName, IListener listener) {
        m_projectInfo = pi;
        m_styleName = styleName;
        m_listener = listener;

        m_styleEditor.prepare(m_projectInfo, m_styleName, new StyleEditor.IListener() {
            @Override
            public void reactOnSaved(StyleWithParent styleWP) {
                deployProject();
            }

        });
    }

    public StyleEditor getStyleEditor() {
        return m_styleEditor;
    }

    /**
     * Must run once the workpage exists, since it registers on getWorkpage.
     */
    public void prepareWorkpageListener() {
        getWorkpage().addLifecycleListener(new WorkpageDefaultLifecycleListener() {
            public boolean close() {
                YESNOPopup.createInstance("Closing style editor", "Unsaved data might get lost. Do you really want to exit this style editor?",
                        new YESNOPopup.IYesNoListener() {
                    public void reactOnYes() {
                        getWorkpageContainer().closeWorkpageForced(getWorkpage());
                    }

                    public void reactOnNo() {
                    }
                });
                // Returning false stops the normal close; the only way to close from here is the
                // forced close after YES.
                return false;
            }
        });
    }

    private void deployProject() {
        // The hot deploy is done by the Project bean that the top owner dispatches, called with a
        // null event.
        Project p = (Project) getOwningDispatcher().getTopOwner().getDispatchedBean(Project.class);
        p.onHotDeploy(null);
    }

    public static interface IListener {

    }
}
