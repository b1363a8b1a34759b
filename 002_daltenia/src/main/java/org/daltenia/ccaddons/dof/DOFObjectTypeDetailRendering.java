/*
 * Keeps the order for detail rendering as a single CSV string, so it can be stored as one simple
 * value, and converts it to and from a list of strings through ValueManager.
 */
package org.daltenia.ccaddons.dof;

import java.util.ArrayList;
import java.util.List;

import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Tags for control of detail rendering
 */
public class DOFObjectTypeDetailRendering
{
	String m_sequence;

	public List<String> readSequence()
	{
		List<String> result = new ArrayList<String>();
		if (m_sequence != null)
		{
			String[] parts = ValueManager.decodeCSV(m_sequence);
			for (String part : parts)
				result.add(part);
		}
		return result;
	}

	public void defineSequence(List<String> sequence)
	{
		// A null or empty list is stored as null, which readSequence turns back into an empty
		// list.
		if (sequence == null || sequence.size() == 0)
			m_sequence = null;
		else
			this.m_sequence = ValueManager.encodeCSV(sequence);
	}

	public String getSequence()
	{
		return m_sequence;
	}

	public void setSequence(String sequence)
	{
		this.m_sequence = sequence;
	}

}
