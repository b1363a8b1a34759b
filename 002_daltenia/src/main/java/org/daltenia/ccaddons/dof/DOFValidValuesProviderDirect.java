/*
 * Supplies valid values held directly in the model rather than computed: the list is set on the
 * provider and handed back as it is.
 */
package org.daltenia.ccaddons.dof;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.daltenia.ccaddons.dof.util.DOFValidValue;

/**
 * This is a provider that gets the valid values built directly into the data model.
 */
@XmlRootElement
public class DOFValidValuesProviderDirect implements IDOFValidValuesProvider
{
	String m_id;

	List<DOFValidValue>        m_values = new ArrayList<DOFValidValue>();

	public String getId()
	{
		return m_id;
	}

	public void setId(String id)
	{
		this.m_id = id;
	}

	public List<DOFValidValue> getValues()
	{
		return m_values;
	}

	public void setValues(List<DOFValidValue> values)
	{
		this.m_values = values;
	}

	@Override
	public List<DOFValidValue> findValidValues(DOFObject instance, DOFPropertyType propertyType)
	{
		// Ignores the instance and the property and returns the stored list itself, so every
		// caller shares it and a change made by one caller is seen by all.
		return m_values;
	}
}
