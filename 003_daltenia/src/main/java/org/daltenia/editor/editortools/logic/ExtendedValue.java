package org.daltenia.editor.editortools.logic;

import java.io.Serializable;

/**
 * A named value of a style level: the value set on this level, the value inherited from the
 * levels above (extended value) and a category for grouping. Ordered by name.
 */
public class ExtendedValue
	implements Comparable<ExtendedValue>, Serializable
{
	String		m_name;

	String		m_value;

	String		m_extendedValue;

	String		m_category;

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public String getValue()
	{
		return m_value;
	}

	public void setValue(String value)
	{
		m_value = value;
	}

	public String getExtendedValue()
	{
		return m_extendedValue;
	}

	public void setExtendedValue(String extendedValue)
	{
		m_extendedValue = extendedValue;
	}

	public String getCategory()
	{
		return m_category;
	}

	public void setCategory(String category)
	{
		m_category = category;
	}

	/**
	 * The own value if set, otherwise the inherited one.
	 */
	public String getEffectiveValue()
	{
		if (getValue() != null)
			return getValue();
		return getExtendedValue();
	}

	/**
	 * By name, null counted as the empty string.
	 */
	public int compareTo(ExtendedValue o)
	{
		String s1 = getName() == null ? "" : getName();
		String s2 = o.getName() == null ? "" : o.getName();
		return s1.compareTo(s2);
	}
}
