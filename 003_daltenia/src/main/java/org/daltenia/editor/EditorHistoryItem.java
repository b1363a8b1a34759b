/*
 * Holds one history entry, the project, the page path and the file mode it was opened in, as a
 * JAXB type written in the order project, page, fileMode.
 */
package org.daltenia.editor;

import jakarta.xml.bind.annotation.XmlType;

import org.daltenia.jsfserver.util.ENUMFileMode;

@XmlType(propOrder = { "project", "page", "fileMode" })
public class EditorHistoryItem {

	String m_project;
	
	String m_page;
	
	// Starts as WEBCONTENT, so an entry whose stored XML has no fileMode keeps that mode after
	// unmarshalling.
	ENUMFileMode m_fileMode = ENUMFileMode.WEBCONTENT;
	
	public String getProject() {
		return m_project;
	}

	public void setProject(String project) {
		m_project = project;
	}

	public String getPage() {
		return m_page;
	}

	public void setPage(String page) {
		m_page = page;
	}

	public ENUMFileMode getFileMode() {
		return m_fileMode;
	}

	public void setFileMode(ENUMFileMode fileMode) {
		m_fileMode = fileMode;
	}
	
}
