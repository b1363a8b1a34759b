/*
 * Holds a name and value pair of a control template, both written by JAXB as XML attributes named
 * after the getters; JAXB needs the no-argument constructor to create instances when
 * unmarshalling.
 */
package org.daltenia.editor.controltemplates;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * attribute of a control template
 */
public class ControlTemplateAttribute {

	String m_name;
	String m_value;
	
	public ControlTemplateAttribute() {
		
	}
	
	public ControlTemplateAttribute(String name, String value) {
		m_name = name;
		m_value = value;
	}
	
	@XmlAttribute
	public String getName() {
		return m_name;
	}
	
	public void setName(String name) {
		m_name = name;
	}
	
	@XmlAttribute
	public String getValue() {
		return m_value;
	}
	
	public void setValue(String value) {
		m_value = value;
	}
}
