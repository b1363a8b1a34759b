package org.daltenia.ccaddons.dof;

/**
 * An instance of an object type, as handed to valid values providers.
 */
public class DOFObject
{
}
