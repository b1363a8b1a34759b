package org.daltenia.ccaddons.diagram.pbc;

/**
 * Shared constants of the chart page beans; it holds none at present.
 */
public interface IChartUIConstants
{
}
