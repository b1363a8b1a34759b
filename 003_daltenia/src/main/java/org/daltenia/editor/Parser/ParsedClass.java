/*
 * Holds one parsed class: its name, its public methods and its nested classes. sort orders them by
 * name, and toString gives a nested text dump.
 */
package org.daltenia.editor.Parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class element
 * 
 */
public class ParsedClass implements Comparable<ParsedClass> {
	String m_name;

	List<ParsedMethod> m_methods = new ArrayList<>();

	List<ParsedClass> m_innerClasses = new ArrayList<>();

    @Override
    public int compareTo(ParsedClass o)
    {
        String s1 = m_name;
        String s2 = o.m_name;
        // A null name compares as the empty string, so unnamed entries sort first and no
        // NullPointerException occurs.
        if (s1 == null)
            s1 = "";
        if (s2 == null)
            s2 = "";
        return s1.compareTo(s2);
    }

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		this.m_name = name;
	}

	public List<ParsedMethod> getMethods() {
		return m_methods;
	}

	public List<ParsedClass> getInnerClasses() {
		return m_innerClasses;
	}

	/**
	 * Sorts methods and inner classes at this level, then recurses so that every level of nesting
	 * is ordered.
	 */
	public void sort() {
		Collections.sort(m_methods);
		Collections.sort(m_innerClasses);
		for (ParsedClass pc : m_innerClasses)
			pc.sort();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CLASS: " + m_name + "\n");
		sb.append("{\n");
		for (ParsedMethod pm : getMethods()) {
			sb.append("    " + pm.getName() + ", " + pm.getResultType() + "\n");
			for (ParsedParameter pp : pm.getParameters())
				sb.append("    ...." + pp.getName() + ", " + pp.getType() + "\n");
		}
		for (ParsedClass pc : getInnerClasses()) {
			// Nested classes print their own CLASS header and braces, without extra indentation.
			sb.append(pc.toString());
		}
		sb.append("}\n");
		return sb.toString();
	}
}
