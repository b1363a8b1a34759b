package org.daltenia.ccaddons.diagram;

/**
 * The side of a shape where a line starts or ends.
 */
public enum ENUMLineAnchor
{
    TOP, RIGHT, BOTTOM, LEFT;
}
