/*
 * Holds one parsed method: its name, its result type as written in the source, and its parameters,
 * ordered by name.
 */
package org.daltenia.editor.Parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Method element
 * 
 */
public class ParsedMethod implements Comparable<ParsedMethod>{

	String m_name;

	String m_resultType;

	List<ParsedParameter> m_parameters = new ArrayList<>();
	
    @Override
    public int compareTo(ParsedMethod o)
    {
        String s1 = m_name;
        String s2 = o.m_name;
        if (s1 == null)
            s1 = "";
        if (s2 == null)
            s2 = "";
        // Overloads share a name and compare as equal; Collections.sort is stable, so they keep
        // their source order.
        return s1.compareTo(s2);
    }

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		this.m_name = name;
	}

	public String getResultType() {
		return m_resultType;
	}

	public void setResultType(String resultType) {
		this.m_resultType = resultType;
	}

	public List<ParsedParameter> getParameters() {
		return m_parameters;
	}

}
