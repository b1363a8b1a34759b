package org.daltenia.ccaddons.pbc.util.splitlaunchpad;

/**
 * Kind of a split dashboard node: a content leaf or a split pane with two children.
 */
public enum ENUMSplitInfoType
{
    CONTENT,
    SPLITPANE
}
