/*
 * A mutable tree node with a name, a string attribute map, children grouped by tag name and a
 * parent link. addSubElement sets the parent link. createXML writes the subtree as indented XML,
 * sorting attributes and child groups by name so the output does not depend on HashMap order.
 * Children with the same name keep their insertion order. Children with different names are
 * written group by group, so their original interleaving is lost.
 */
package org.daltenia.editor.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.daltenia.util.valuemgmt.ValueManager;

public class XMLElement {

	/**
	 * This is null for a root or for an element that was never added as a child.
	 */
	XMLElement m_parent;
	String m_name;
	Map<String, String> m_values = new HashMap<String, String>();
	Map<String, List<XMLElement>> m_subElements = new HashMap<String, List<XMLElement>>();

	public XMLElement(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public void setValue(String name, String value) {
		m_values.put(name, value);
	}

	public String getValue(String name) {
		return m_values.get(name);
	}

	public Map<String, String> getValueMap() {
		// The live map is returned, so edits through it change this element.
		return m_values;
	}

	public void removeAllSubElements(String name) {
		getSubElements(name).clear();
	}

	/**
	 * On a miss, an empty list is stored and returned. Later edits to that list therefore change
	 * this element. An empty group still shows up in createXML but writes nothing.
	 */
	public List<XMLElement> getSubElements(String name) {
		List<XMLElement> result = m_subElements.get(name);
		if (result == null) {
			result = new ArrayList<XMLElement>();
			m_subElements.put(name, result);
		}
		return result;
	}

	/**
	 * Returns the first child with that name, or null when there is none.
	 */
	public XMLElement getSubElement(String name) {
		List<XMLElement> subs = m_subElements.get(name);
		if (subs == null) {
			return null;
		}
		if (subs.size() == 0) {
			return null;
		}
		return subs.get(0);
	}

	public XMLElement addSubElement(String name) {
		XMLElement result = new XMLElement(name);
		getSubElements(name).add(result);
		result.m_parent = this;
		return result;
	}

	public void addSubElement(XMLElement xmle) {
		getSubElements(xmle.getName()).add(xmle);
		xmle.m_parent = this;
	}

	public XMLElement getParent() {
		return m_parent;
	}

	public void createXML(StringBuffer xml, int level) {
		// The newline is skipped only when the buffer is empty, so the top-level tag starts the
		// output.
		if (xml.length() != 0) {
			xml.append("\n");
		}
		for (int i = 0; i < level; i++) {
			xml.append("    ");
		}
		xml.append("<" + m_name);

		List<String> attNames = new ArrayList<String>();
		for (String attName : m_values.keySet()) {
			attNames.add(attName);
		}
		Collections.sort(attNames);

		// Each attribute goes on its own line. For example, at level 1 an attribute a="x" is
		// written as a newline, four spaces, eight spaces, then a="x".
		for (String attName : attNames) {
			String value = m_values.get(attName);
			// Null values are skipped, so the attribute is left out entirely.
			if (value == null) {
				continue;
			}
			xml.append("\n");
			for (int i = 0; i < level; i++) {
				xml.append("    ");
			}
			value = ValueManager.encodeIntoValidXMLString(value);
			xml.append("        " + attName + "=\"" + value + "\"");
		}
		// Tags are always written as an open and close pair, never self-closing, even with no
		// children.
		xml.append(">\n");

		List<String> subNames = new ArrayList<String>();
		for (String attName : m_subElements.keySet()) {
			subNames.add(attName);
		}
		Collections.sort(subNames);

		for (String subName : subNames) {
			List<XMLElement> xes = m_subElements.get(subName);
			for (XMLElement xe : xes) {
				xe.createXML(xml, level + 1);
			}
		}

		// The closing tag gets the same indentation as its opening tag.
		for (int i = 0; i < level; i++) {
			xml.append("    ");
		}
		xml.append("</" + m_name + ">\n");
	}
}
