/*
 * Wraps a comparable object with an isOrigin flag; ordering uses only the wrapped objects and
 * ignores the flag. o() is shorthand for getObject.
 */
package org.daltenia.editor.editortools.logic;

public class OriginObject<ORIGIN extends Comparable>
	implements Comparable
{
	ORIGIN						m_object;
	
	boolean						m_isOrigin;

	public OriginObject(ORIGIN object)
	{
		m_object = object;
	}

	public int compareTo(Object o)
	{
		// Throws ClassCastException if o is not an OriginObject, and NullPointerException if this
		// wrapped object is null.
		return m_object.compareTo(((OriginObject)o).getObject());
	}
	
	public ORIGIN o()
	{
		return getObject();
	}

	/**
	 * @return the object
	 */
	public ORIGIN getObject()
	{
		return m_object;
	}

	/**
	 * @return the isOrigin
	 */
	public boolean isOrigin()
	{
		return m_isOrigin;
	}

	/**
	 * @param isOrigin the isOrigin to set
	 */
	public void setOrigin(boolean isOrigin)
	{
		this.m_isOrigin = isOrigin;
	}
}
