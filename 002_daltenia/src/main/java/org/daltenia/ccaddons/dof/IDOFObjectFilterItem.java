package org.daltenia.ccaddons.dof;

/**
 * One filter condition on a property, see DOFObjectFilter.
 */
public interface IDOFObjectFilterItem
{
    /**
     * Text of the condition as shown to the user.
     */
    public String toFilterString();
}
