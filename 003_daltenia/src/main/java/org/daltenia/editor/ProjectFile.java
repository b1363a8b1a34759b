/*
 * Holds one project file's text for editing: prepare loads it by project name, the page edits it
 * through setContent, and onSave writes it back under that same name.
 */
package org.daltenia.editor;

import java.io.Serializable;

import org.daltenia.jsfserver.defaultscreens.Statusbar;

public class ProjectFile implements Serializable {

	String m_project;
	Tools m_tools;

	String m_content;

	public ProjectFile(Tools tools) {
		m_tools = tools;
	}

	public void setContent(String value) {
		m_content = value;
	}

	public String getContent() {
		return m_content;
	}

	public void onSave(javax.faces.event.ActionEvent ae) {
		Logic.saveProjectFile(m_project, m_content);
		Statusbar.outputMessage("Project file was saved.");
	}

	public void prepare(String projectName) {
		m_project = projectName;

		m_content = Logic.getProjectFile(projectName);
	}

}
