/*
 * Editor page bean that chooses whether a project's layout definitions are kept as JSP or as XML.
 * prepare reads the current choice from ProjectInfo into m_useJsp. onSaveAction reads the project
 * config XML through Logic, sets one value from the inverted flag, writes the element back, and
 * then notifies the listener.
 */
package org.daltenia.editor;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.daltenia.ccee.simplexml.SimpleXMLElement;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.pagebean.PageBean;

@CCGenClass (expressionBase="#{t.ConfigjspxmlUI}")
public class ConfigjspxmlUI extends PageBean implements Serializable {
	
	//
	// listener
	//
	public interface IListener extends Serializable {
		public void reactOnSave();
		public void reactOnCancel();
	}
	
	private ProjectInfo m_projectInfo;
	private IListener m_listener;
	
	//
	// abstract implementation
	//
	@Override
	public String getPageName() {
		return "/editor/configjspxml.jsp";
	}

	@Override
	public String getRootExpressionUsedInPage() {
		return "#{t.ConfigjspxmlUI}";
	}

	public void prepare(
			ProjectInfo projectInfo,
			IListener listener) {
		m_listener = listener;
		m_projectInfo = projectInfo;
		// The field starts true, so this only lowers it when the project saves layouts as XML.
		if (m_projectInfo.getLayoutDefinitionsSavedAsXml())
			m_useJsp = false; // default is jsp, if xml used it has to be reset
	}
	
	//
	// controlls
	//
	boolean m_useJsp = true;

	public boolean getUseJsp() {
		return m_useJsp;
	}
	public void setUseJsp(
			boolean useJsp) {
		m_useJsp = useJsp;
	}

	//
	// actions
	//
	public void onCancelAction (ActionEvent event) {
		if (m_listener != null) {
			m_listener.reactOnCancel();
		}
	}
	
	public void onSaveAction (ActionEvent event) {
		// Only one key is changed on the element that was read, and the same element is saved
		// back.
		SimpleXMLElement projectXml = Logic.readProjectConfigXml(m_projectInfo.getName());
		String value = "false";
		// The stored key asks whether XML is used, so the flag is inverted: m_useJsp true writes
		// "false".
		if (!m_useJsp)
			value = "true";
		projectXml.setValue("layoutdefinintionssavedasxml", value);
		Logic.saveProjectConfigXml(m_projectInfo.getName(), projectXml);
		if (m_listener != null) {
			m_listener.reactOnSave();
		}
	}
}
