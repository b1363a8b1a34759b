/*
 * Holds one cross-reference entry: a relation type, an object type, an object id and an optional
 * detail string, which is filled by the four-argument constructor or setDetail. Entries sort by
 * object type, then id, then relation.
 */
package org.daltenia.editor.editortools.logic;

public class CrossReference
	implements Comparable<CrossReference>
{
	CRRelationType 	m_relationType;
	
	CRObjectType	m_objectType;
	
	String			m_objectId;
	
	String			m_detail;
	
	public CrossReference(CRRelationType relationType, CRObjectType objectType, String objectId)
	{
		m_relationType 	= relationType;
		m_objectType	= objectType;
		m_objectId 		= objectId;
	}
	
	public CrossReference(CRRelationType relationType, CRObjectType objectType, String objectId, String detail)
	{
		m_relationType 	= relationType;
		m_objectType	= objectType;
		m_objectId 		= objectId;
		m_detail		= detail;
	}

	public int compareTo(CrossReference o)
	{
		// Compares the text "TYPE/id/RELATION", so enum names sort alphabetically rather than by
		// ordinal. For example, "CLASS/a/ROOT" sorts before "VARIABLE/a/ROOT". A null id or
		// relation becomes "null" instead of throwing.
		String s1 = "" + m_objectType + "/" + m_objectId + "/" + m_relationType;
		String s2 = "" + o.m_objectType + "/" + o.m_objectId + "/" + o.m_relationType;
		return s1.compareTo(s2);
	}

	/**
	 * @return the relationType
	 */
	public CRRelationType getRelationType()
	{
		return m_relationType;
	}

	/**
	 * @return the objectType
	 */
	public CRObjectType getObjectType()
	{
		return m_objectType;
	}

	/**
	 * @return the objectId
	 */
	public String getObjectId()
	{
		return m_objectId;
	}
	
	

	/**
	 * @return the detail
	 */
	public String getDetail()
	{
		return m_detail;
	}

	/**
	 * @param detail the detail to set
	 */
	public void setDetail(String detail)
	{
		this.m_detail = detail;
	}
}
