/*
 * Holds one control template as a tree that JAXB binds to XML through the getter annotations. The
 * tag name becomes the name attribute, each ControlTemplateAttribute becomes an attribute element,
 * and each nested template becomes a child element, so templates can nest to any depth.
 */
package org.daltenia.editor.controltemplates;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Template for a control.
 */
@XmlRootElement
public class ControlTemplate {

	String m_tagName;
	/**
	 * Both lists start empty rather than null, so callers can add straight to the lists the
	 * getters return.
	 */
	List<ControlTemplate> m_childControls = new ArrayList<ControlTemplate>();
	List<ControlTemplateAttribute> m_attributes = new ArrayList<ControlTemplateAttribute>();

	public ControlTemplate() {

	}

	public ControlTemplate(String tagName) {
		m_tagName = tagName;
	}

	@XmlAttribute(name = "name")
	public String getTagName() {
		return m_tagName;
	}

	public void setTagName(String controlTagName) {
		m_tagName = controlTagName;
	}

	@XmlElement(name = "attribute")
	public List<ControlTemplateAttribute> getAttributes() {
		return m_attributes;
	}

	public void setAttributes(List<ControlTemplateAttribute> attributes) {
		m_attributes = attributes;
	}

	@XmlElement(name = "child")
	public List<ControlTemplate> getChildControls() {
		return m_childControls;
	}

	public void setChildControls(List<ControlTemplate> childControls) {
		m_childControls = childControls;
	}

}
