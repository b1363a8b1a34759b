/*
 * Edits one style of a project. prepare reads a StyleWithParent through StyleLogic and gives that
 * same instance to five sub-editors, so all of them change one shared object. onSaveAction writes
 * the object back and notifies the listener. The controls editor can ask to open a CSS class,
 * which switches the tab and positions the CSS class editor. onTestAction builds a URL to a
 * project page that applies the edited style and fires a trigger for the page to react to.
 */
package org.daltenia.editor.editortools;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.editortools.logic.StyleLogic;
import org.daltenia.editor.editortools.logic.StyleWithParent;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.defaultscreens.IdTextSelection;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.events.BaseActionEventValueHelp;
import org.daltenia.jsfserver.elements.util.Trigger;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.jsfserver.util.StyleManager;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass(expressionBase = "#{d.StyleEditor}")
public class StyleEditor extends PageBeanComponent implements Serializable
{

	private IListener m_listener;

	/**
	 * Selected tab; openCSSStyleClass sets it to "CSSCLASSES".
	 */
	String m_tabValue;

	StyleWithParent m_styleWP;

	ProjectInfo m_projectInfo;

	StyleEditorStyleValues m_styleValuesUI = new StyleEditorStyleValues();

	StyleEditorControlsEditor m_controlsUI = new StyleEditorControlsEditor();

	StyleEditorCSSVariables m_cssVariablesUI = new StyleEditorCSSVariables();

	StyleEditorCSSClassesEditor m_cssClassesUI = new StyleEditorCSSClassesEditor();

	StyleEditorCSSImportantVariables m_basicsUI = new StyleEditorCSSImportantVariables();

	/**
	 * Fired by onTestAction only after m_testPageURL has been set.
	 */
	Trigger m_testPageTrigger = new Trigger();

	String m_testPageURL;

	String m_testPage;

	/**
	 * Only in the layout editor preview does the editor prepare itself, with a dummy project, a
	 * fixed style name and no listener; in every other case getStyle and the actions need an
	 * explicit prepare call first.
	 */
	public StyleEditor() {
		if (HttpSessionAccess.checkIfInLayoutEditorPreview()) {
			ProjectInfo pi = StyleLogic.findDummyProject();
			prepare(pi, "defaultlightbluerisc", null);
		}
	}

	@Override
	public String getRootExpressionUsedInPage()
	{
		return "#{d.StyleEditor}";
	}

	public void onSaveAction(ActionEvent event)
	{
		StyleLogic.saveStyle(m_styleWP);
		// The listener is optional, since the preview constructor passes null.
		if (m_listener != null)
			m_listener.reactOnSaved(m_styleWP);
	}

	public void prepare(ProjectInfo pi, String styleName, IListener listener)
	{

		m_projectInfo = pi;

		// This single instance is handed to every sub-editor below and is what onSaveAction saves.
		m_styleWP = StyleLogic.readStyleWithParent(pi, styleName);

		m_listener = listener;

		m_styleValuesUI.prepare(m_styleWP, new StyleEditorStyleValues.IListener() {
		});
		// Only the controls editor's listener forwards anything here: a request to open a CSS
		// class.
		m_controlsUI.prepare(m_styleWP, new StyleEditorControlsEditor.IListener() {

			public void reactOnOpenCSSStyleClass(String styleseq)
			{
				openCSSStyleClass(styleseq);
			}

		});
		m_cssVariablesUI.prepare(m_styleWP, new StyleEditorCSSVariables.IListener() {
		});
		m_cssClassesUI.prepare(m_styleWP, new StyleEditorCSSClassesEditor.IListener() {
		});
		m_basicsUI.prepare(m_styleWP, new StyleEditorCSSImportantVariables.IListener() {
		});
	}

	public StyleManager.Style getStyle()
	{
		return m_styleWP.getStyle();
	}

	public StyleWithParent getStyleWP()
	{
		return m_styleWP;
	}

	public String getTabValue()
	{
		return m_tabValue;
	}

	public void setTabValue(String value)
	{
		m_tabValue = value;
	}

	public StyleEditorStyleValues getStyleValuesUI()
	{
		return m_styleValuesUI;
	}

	public StyleEditorControlsEditor getControlsUI()
	{
		return m_controlsUI;
	}

	public StyleEditorCSSVariables getCssVariablesUI()
	{
		return m_cssVariablesUI;
	}

	public StyleEditorCSSClassesEditor getCssClassesUI()
	{
		return m_cssClassesUI;
	}

	public StyleEditorCSSImportantVariables getBasicsUI()
	{
		return m_basicsUI;
	}

	public void onExtendsAction(ActionEvent event)
	{
		// Only value-help events open the style selection; other action events do nothing.
		if ((Object) event instanceof BaseActionEventValueHelp) {
			List<String> styles = StyleLogic.readAvailableStyleNames(m_projectInfo);
			styles.remove(m_styleWP.getStyle().getStyleName()); // a style cannot extend itself
			// Each style name serves as both id and text, with the headline and id column hidden.
			IdTextSelection idts = IdTextSelection.createInstance();
			for (String style : styles)
				idts.addLine(style, style);
			idts.setSuppressHeadline(true);
			idts.setRenderIdColumn(false);
		}
	}

	protected void openCSSStyleClass(String styleseq)
	{
		m_tabValue = "CSSCLASSES";
		m_cssClassesUI.position(styleseq);
	}

	public Trigger getTestPageTrigger()
	{
		return m_testPageTrigger;
	}

	public String getTestPageURL()
	{
		return m_testPageURL;
	}

	public void setTestPageURL(String value)
	{
		m_testPageURL = value;
	}

	public String getTestPage()
	{
		return m_testPage;
	}

	public void setTestPage(String value)
	{
		m_testPage = value;
	}

	public void onTestAction(ActionEvent event)
	{
		if (m_testPage == null || m_testPage.trim().length() == 0) {
			Statusbar.outputAlert("Please define a test page of your project.");
			return;
		}
		String testPage = m_testPage;
		if (testPage.startsWith("/"))
			testPage = testPage.substring(1);
		m_testPageURL = "http://" + m_projectInfo.getWebhostport() + "/" + m_projectInfo.getWebcontextroot() + "/"
				+ testPage.replace("/", ".").replace(".jsp", ".risc") + "?ccresetbuffers=true&ccstyle=" + m_styleWP.getStyleName();
		// Only the encoded form is stored before the trigger fires, so the page sees the encoded
		// URL.
		m_testPageURL = ValueManager.encodeIntoValidURL(m_testPageURL);
		m_testPageTrigger.trigger();
	}

	public interface IListener
	{

		public void reactOnSaved(StyleWithParent styleWP);
	}

}
