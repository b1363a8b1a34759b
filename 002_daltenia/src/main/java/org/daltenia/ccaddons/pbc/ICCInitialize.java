package org.daltenia.ccaddons.pbc;

/**
 * Marks page bean components whose listener is told when the component is initialized (see
 * ICCObjectList and ICCObjectDetail).
 */
public interface ICCInitialize
{
}
