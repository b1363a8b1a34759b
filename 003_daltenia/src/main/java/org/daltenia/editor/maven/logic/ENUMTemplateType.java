/*
 * Chooses the build system whose template layout and download URL MavenLogic uses.
 */
package org.daltenia.editor.maven.logic;

public enum ENUMTemplateType {
	MAVEN("Maven"), GRADLE("Gradle"), ;

	String m_text;

	private ENUMTemplateType(String text) {
		m_text = text;
	}

	public String getText() {
		return m_text;
	}
}
