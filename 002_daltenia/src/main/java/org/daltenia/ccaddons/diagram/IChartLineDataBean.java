package org.daltenia.ccaddons.diagram;

/**
 * Application object attached to a line. When it also implements ILineArrowProvider or
 * ITextProvider, the line reads and writes its arrows or text through it.
 */
public interface IChartLineDataBean
{
}
