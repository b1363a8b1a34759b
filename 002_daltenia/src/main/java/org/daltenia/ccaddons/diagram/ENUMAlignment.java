package org.daltenia.ccaddons.diagram;

/**
 * How selected shapes are aligned. HCENTER centres them on one horizontal line (same middle y),
 * VCENTER on one vertical line (same middle x).
 */
public enum ENUMAlignment
{
    TOP, BOTTOM, LEFT, RIGHT, HCENTER, VCENTER;
}
