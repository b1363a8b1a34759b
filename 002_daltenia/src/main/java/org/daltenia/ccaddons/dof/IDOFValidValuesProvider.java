package org.daltenia.ccaddons.dof;

import java.util.List;

import org.daltenia.ccaddons.dof.util.DOFValidValue;

/**
 * Provides the values a property of an instance may take.
 */
public interface IDOFValidValuesProvider
{
    public List<DOFValidValue> findValidValues(DOFObject instance, DOFPropertyType propertyType);
}
