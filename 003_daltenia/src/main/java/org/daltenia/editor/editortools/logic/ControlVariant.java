package org.daltenia.editor.editortools.logic;

public class ControlVariant
	implements Comparable<ControlVariant>
{
	String 		m_control;
	
	String		m_variant;
	
	boolean		m_inherited														= false;

	public ControlVariant(String control, String variant, boolean inherited)
	{
		m_control = control;
		m_variant = variant;
		m_inherited = inherited;
	}

	/**
	 * Sorts by control, then puts the "default" variant first, then sorts the other variants
	 * ignoring case. Control and both variants must be non-null, or this throws
	 * NullPointerException.
	 */
	public int compareTo(ControlVariant o)
	{
		int result = m_control.compareTo(o.m_control);
		if (result != 0)
			return result;
		// default should be first
		if (this.m_variant.equals("default"))
			return o.m_variant.equals("default") ? 0 : -1;
		if (o.m_variant.equals("default"))
			return 1;
		return this.m_variant.compareToIgnoreCase(o.m_variant);
	}

	/**
	 * @return the control
	 */
	public String getControl()
	{
		return m_control;
	}

	/**
	 * @param control
	 *            the control to set
	 */
	public void setControl(String control)
	{
		this.m_control = control;
	}

	/**
	 * @return the variant
	 */
	public String getVariant()
	{
		return m_variant;
	}

	/**
	 * @param variant
	 *            the variant to set
	 */
	public void setVariant(String variant)
	{
		this.m_variant = variant;
	}

	/**
	 * @return the inherited
	 */
	public boolean isInherited()
	{
		return m_inherited;
	}

	/**
	 * @param inherited
	 *            the inherited to set
	 */
	public void setInherited(boolean inherited)
	{
		this.m_inherited = inherited;
	}
}
