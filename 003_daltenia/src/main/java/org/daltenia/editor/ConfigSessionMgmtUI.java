/*
 * Editor page bean for a project's session tracking mode. prepare keeps the ProjectInfo and
 * listener and reads the current mode string through Logic. The page edits that string, and
 * onSaveAction writes it back. If saving throws, the error and its stack trace go to the status
 * bar and the listener is not told of a save.
 */
package org.daltenia.editor;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass (expressionBase="#{t.ConfigSessionMgmtUI}")
public class ConfigSessionMgmtUI extends PageBean implements Serializable {
	
	//
	// listener
	//
	public interface IListener extends Serializable {
		public void reactOnCancel();
		public void reactOnSave();
	}
	
	private IListener m_listener;
	String m_sessionModeValue;
	ProjectInfo m_projectInfo;
	
	//
	// abstract implementation
	//
	@Override
	public String getPageName() {
		return "/editor/configsessionmgmt.jsp";
	}

	@Override
	public String getRootExpressionUsedInPage() {
		return "#{t.ConfigSessionMgmtUI}";
	}

	public void prepare(
			ProjectInfo projectInfo,
			IListener listener) {
		m_projectInfo = projectInfo;
		m_listener = listener;
		// The string is passed to the save call unchanged; this class does no checking of it.
		m_sessionModeValue = Logic.readSessionTrackingValue(m_projectInfo);
	}

	//
	// getters / setters
	//
	public String getSessionModeValue() {
		return m_sessionModeValue;
	}
	public void setSessionModeValue(
			String sessionModeValue) {
		m_sessionModeValue = sessionModeValue;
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
		try {
			Logic.saveSessionTrackingMode(m_projectInfo, m_sessionModeValue);
			if (m_listener != null) {
				m_listener.reactOnSave();
			}
		} catch (Throwable t) {
			Statusbar.outputError(t.toString(), ValueManager.getStackstraceString(t));
		}
	}
}
