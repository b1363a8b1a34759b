package org.daltenia.ccaddons.diagram.svg;

import org.daltenia.ccaddons.diagram.Chart;
import org.daltenia.ccaddons.diagram.ChartLineInstance;
import org.daltenia.ccaddons.diagram.LineType;
import org.daltenia.ccaddons.diagram.ShapeRepository;

/**
 * Renders one line as an SVG fragment; the chart gives the shapes the line connects.
 */
public interface ILineSVGRenderer
{
    String renderSVGFragment(ChartLineInstance cli, LineType lt, Chart chart, ShapeRepository repository, SVGExportProperties exportProperties);
}
