/*
 * Holds the name and type of one parameter of a parsed method as plain strings with accessors.
 */
package org.daltenia.editor.Parser;

/**
 * Parameter element of a parsed method
 * 
 */
public class ParsedParameter {

	String m_name;

	String m_type;

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		this.m_name = name;
	}

	public String getType() {
		return m_type;
	}

	public void setType(String type) {
		this.m_type = type;
	}

}
