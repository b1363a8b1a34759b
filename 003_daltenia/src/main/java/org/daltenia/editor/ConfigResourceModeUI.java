/*
 * Editor page bean that chooses where a project's resources are written: web content, sources, or
 * both. prepare loads two booleans through Logic and folds them into one of three mode values
 * bound to the page. onSaveAction unfolds the chosen value into two booleans, writes them, and
 * then notifies the listener.
 */
package org.daltenia.editor;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

@CCGenClass (expressionBase="#{t.ConfigResourceModeUI}")
public class ConfigResourceModeUI extends WorkpageDispatchedPageBean implements Serializable {

	//
	// internal attributes
	//
	private String m_projectName;
	private IListener m_listener;
	// The three selectable mode values; FMV_BOTH is the default.
	final static int FMV_BOTH = 0;
	final static int FMV_WEBCONTENT = 1;
	final static int FMV_SOURCES = 2;
	int m_fileModeValue = FMV_BOTH;
	
	//
	// construction
	//
	public ConfigResourceModeUI(IWorkpageDispatcher workpageDispatcher) {
		super(workpageDispatcher);
		
	}

	@Override
	public String getPageName() {
		return "/editor/configresourcemode.jsp";
	}

	@Override
	public String getRootExpressionUsedInPage() {
		return "#{t.ConfigResourceModeUI}";
	}

	//
	// API
	//
	public interface IListener {
		public void reactOnSave();
		public void reactOnCancel();
	} 
	
	public void prepare(String projectName, IListener listener) {
		m_projectName = projectName;
		m_listener = listener;
		loadFromFile();
	}
	
	//
	// getters / setters
	// 
	public int getFileModeValue() {
		return m_fileModeValue;
	}
	public void setFileModeValue(int fileModeValue) {
		m_fileModeValue = fileModeValue;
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
		boolean webcontent = true;
		boolean sources = true;
		// Any value other than FMV_SOURCES or FMV_WEBCONTENT, FMV_BOTH included, leaves both flags
		// true.
		if (m_fileModeValue == FMV_SOURCES)
			webcontent = false;
		else if (m_fileModeValue == FMV_WEBCONTENT)
			sources = false;
		Logic.writeResourcesInWebContentOrSources(
				m_projectName,
				webcontent,
				sources
				);
		if (m_listener != null) {
			m_listener.reactOnSave();
		}
	}
	
	//
	// helpers
	//
	private void loadFromFile() {
		// bs[0] is read as the web content flag and bs[1] as the sources flag, matching the
		// argument order used on save.
		boolean[] bs = Logic.getResourcesInWebContentOrSources(m_projectName);
		m_fileModeValue = FMV_BOTH;
		// {true,false} maps to FMV_WEBCONTENT and {false,true} to FMV_SOURCES; both true or both
		// false stay FMV_BOTH, so saving unchanged then writes true,true.
		if (bs[0] && !bs[1]) {
			m_fileModeValue = FMV_WEBCONTENT;
		}
		else if (!bs[0] && bs[1]) {
			m_fileModeValue = FMV_SOURCES;
		}
	}
}
