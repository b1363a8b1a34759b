/*
 * Enumerates how a cross-reference relates to its object, each with display text; ROOT and
 * ISUSEDBY have empty text.
 */
package org.daltenia.editor.editortools.logic;

public enum CRRelationType
{
	ROOT(""),
	ISUSEDBY(""),
	ISVARIABLE("variable"),
	ISRISCVALUE("risc value"),
	ISSTYLEVALUE("style value"),
	;

	private String m_text;
	private CRRelationType(String text)
	{
		m_text = text;
	}
	
	public String getText()
	{
		return m_text;
	}
}
