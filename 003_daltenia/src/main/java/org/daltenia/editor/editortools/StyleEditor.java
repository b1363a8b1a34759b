/*
 * Backs the style editing screen. prepare reads a style together with its parent for a project and
 * hands that one StyleWithParent to five sub-editors; a comment attacher is given the style's
 * comment file name. Save writes the shared object through StyleLogic and then informs the
 * listener. The test action builds a URL for a project page with the style applied and fires a
 * trigger. The extends action lists the other style names, and tab changes refresh two
 * sub-editors. In the layout editor preview, the constructor prepares the screen with a dummy
 * project.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.List;

import org.daltenia.ccaddons.pbc.CCCommentAttacher;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.editor.tools.ProjectInfo;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.IdTextSelection;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.events.BaseActionEventValueHelp;
import org.daltenia.jsfserver.elements.util.Trigger;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.jsfserver.util.ICCServerConstants;
import org.daltenia.jsfserver.util.StyleManager;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Bean for screen for editing a style
 */
@CCGenClass(expressionBase = "#{t.StyleEditor}")
public class StyleEditor

        extends PageBeanComponent

        implements Serializable, ICCServerConstants

{

    private IListener               m_listener;

    /**
     * Selected tab; openCSSStyleClass sets it to "CSSCLASSES" to switch tabs.
     */
    String m_tabValue;

    /**
     * The one object all sub-editors edit and onSaveAction saves.
     */
    StyleWithParent                 m_styleWP;

    ProjectInfo m_projectInfo;

    StyleEditorStyleValues          m_styleValuesUI         = new StyleEditorStyleValues();

    StyleEditorControlsEditor       m_controlsUI            = new StyleEditorControlsEditor();

    StyleEditorCSSVariables         m_cssVariablesUI        = new StyleEditorCSSVariables();

    StyleEditorCSSClassesEditor     m_cssClassesUI          = new StyleEditorCSSClassesEditor();

    StyleEditorCSSImportantVariables        m_basicsUI      = new StyleEditorCSSImportantVariables();

    CCCommentAttacher               m_commentBean           = new CCCommentAttacher();

    /**
     * Fired by onTestAction only after m_testPageURL has been built and encoded.
     */
    Trigger                            m_testPageTrigger       = new Trigger();
    String                             m_testPageURL;
    String                             m_testPage;

    public StyleEditor() {
        if (HttpSessionAccess.checkIfInLayoutEditorPreview()) {
            ProjectInfo pi = StyleLogic.findDummyProject();
            // Preview runs without a listener; onSaveAction checks for null.
            prepare(pi, "ztest1", null);
        }
    }

    /**
     * Application beans have to implement this method
     */
    public String getRootExpressionUsedInPage() {
        return "#{t.StyleEditor}";
    }

    /**
     * The standard IListener interface
     */
    public interface IListener {
        void reactOnSaved(StyleWithParent styleWP);
    }

    /**
     * Save
     * @param event
     */
    public void onSaveAction(ActionEvent event) {
        // The listener is notified only after saveStyle returns; if saveStyle throws, no
        // notification happens.
        StyleLogic.saveStyle(m_styleWP);
        if (m_listener != null)
            m_listener.reactOnSaved(m_styleWP);
    }

    /**
     * Preparations after call of dialog
     */
    public void prepare(ProjectInfo pi, String styleName, IListener listener) {
        m_projectInfo = pi;
        // Read before the sub-editors are prepared, because each one receives m_styleWP.
        m_styleWP = StyleLogic.readStyleWithParent(pi, styleName);
        m_listener = listener;
        // These anonymous listeners compile with empty bodies, so their interfaces require no
        // methods.
        m_styleValuesUI.prepare(m_styleWP, new StyleEditorStyleValues.IListener() {
        });
        // The controls editor can request a CSS class; the request is routed to openCSSStyleClass.
        m_controlsUI.prepare(m_styleWP, new StyleEditorControlsEditor.IListener() {
            @Override
            public void reactOnOpenCSSStyleClass(String styleseq) {
                openCSSStyleClass(styleseq);
            }
        });
        m_cssVariablesUI.prepare(m_styleWP, new StyleEditorCSSVariables.IListener() {
        });
        m_cssClassesUI.prepare(m_styleWP, new StyleEditorCSSClassesEditor.IListener() {
        });
        m_basicsUI.prepare(m_styleWP, new StyleEditorCSSImportantVariables.IListener() {
        });
        m_commentBean.prepare(m_styleWP.getFileNameComment(), "STYLE", null);
        m_commentBean.setEditIconImage("/org.daltenia.editor.editortools.resources.edit_16x16.svg.ccclresource");
    }

    /**
     * Getters and setters of the screen
     * @return
     */
    public StyleManager.Style getStyle() {
        return m_styleWP.getStyle();
    }

    public StyleWithParent getStyleWP() {
        return m_styleWP;
    }

    public String getTabValue() {
        return m_tabValue;
    }

    public void setTabValue(String value) {
        m_tabValue = value;
    }

    public StyleEditorStyleValues getStyleValuesUI() {
        return m_styleValuesUI;
    }

    public StyleEditorControlsEditor getControlsUI() {
        return m_controlsUI;
    }

    public StyleEditorCSSVariables getCssVariablesUI() {
        return m_cssVariablesUI;
    }

    public StyleEditorCSSClassesEditor getCssClassesUI() {
        return m_cssClassesUI;
    }

    public CCCommentAttacher getCommentBean() {
        return m_commentBean;
    }

    public StyleEditorCSSImportantVariables getBasicsUI() {
        return m_basicsUI;
    }

    public void onExtendsAction(ActionEvent event) {
        // Only value help events open the list; other action events do nothing.
        if (event instanceof BaseActionEventValueHelp) {
            List<String> styles = StyleLogic.readAvailableStyleNames(m_projectInfo);
            // The style being edited is removed, so it is not offered as its own parent.
            styles.remove(m_styleWP.getStyle().getStyleName());
            IdTextSelection idts = IdTextSelection.createInstance();
            for (String style : styles) {
                idts.addLine(style, style);
            }
            idts.setSuppressHeadline(true);
            idts.setRenderIdColumn(false);
        }
    }

    /**
     * Reached through the controls editor listener; it switches the tab and then positions the CSS
     * classes editor on styleseq.
     */
    protected void openCSSStyleClass(String styleseq) {
        m_tabValue = "CSSCLASSES";
        m_cssClassesUI.position(styleseq);
    }

    public Trigger getTestPageTrigger() {
        return m_testPageTrigger;
    }

    public String getTestPageURL() {
        return m_testPageURL;
    }

    public void setTestPageURL(String value) {
        m_testPageURL = value;
    }

    public String getTestPage() {
        return m_testPage;
    }

    public void setTestPage(String value) {
        m_testPage = value;
    }

    public void onTestAction(ActionEvent event) {
        // A blank page shows an alert and leaves the URL and the trigger untouched.
        if (    m_testPage == null
            ||  m_testPage.trim().length() == 0) {
            Statusbar.outputAlert("Please define a test page of your project.");
        } else {
            String testPage = m_testPage;
            // A leading slash is removed so it does not become a leading dot below.
            if (testPage.startsWith("/"))
                testPage = testPage.substring(1);
            m_testPageURL = "http://" + m_projectInfo.getWebhostport() + "/" + m_projectInfo.getWebcontextroot() + "/"
                    + testPage.replace("/", ".").replace(".jsp", ".risc").replace(".xml", ".risc") + "?ccresetbuffers=true&ccstyle="
                    + m_styleWP.getStyleName();
            // Encoding runs on the fully assembled URL, including the query part.
            m_testPageURL = ValueManager.encodeIntoValidURL(m_testPageURL);
            m_testPageTrigger.trigger();
        }
    }
    
    public void onTabAction(ActionEvent event) {
        // Only the basics and CSS variables editors are refreshed on a tab change; the other
        // sub-editors are not.
        m_basicsUI.refresh();
        m_cssVariablesUI.refresh();
    }
    
}
