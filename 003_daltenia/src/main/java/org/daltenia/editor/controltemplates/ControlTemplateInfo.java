/*
 * Forms the root of a templates XML document, with each template as a control element.
 * addAllTemplates merges another list in so that an incoming template replaces an existing one
 * with the same tag name.
 */
package org.daltenia.editor.controltemplates;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Collection of control templates
 */
@XmlRootElement(name = "templates")
public class ControlTemplateInfo {

	List<ControlTemplate> m_templates = new ArrayList<ControlTemplate>();
	
	public ControlTemplateInfo() {
		
	}
	
	@XmlElement(name="control")
	public List<ControlTemplate> getTemplates() {
		return m_templates;
	}
	
	public void setTemplates(List<ControlTemplate> templates) {
		m_templates = templates;
	}
	
	public void addAllTemplates(List<ControlTemplate> templates) {
		for (ControlTemplate template: templates) {
			// Only the first existing entry with this tag name is removed. Every incoming template
			// is then appended at the end, even when two incoming templates share a tag name.
			removeControlTemplate(template.getTagName());
		}
		m_templates.addAll(templates);
	}

	private void removeControlTemplate(String tagName) {
		for (int i=0; i<m_templates.size(); i++) {
			ControlTemplate template = m_templates.get(i);
			if (template!= null) {
				if (ValueManager.checkIfStringsAreEqual(template.getTagName(), tagName)) {
					m_templates.remove(i);
					return;
				}
			}
		}
	}
}
