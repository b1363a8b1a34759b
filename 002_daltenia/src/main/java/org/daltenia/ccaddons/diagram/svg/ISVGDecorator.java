package org.daltenia.ccaddons.diagram.svg;

import org.daltenia.ccaddons.diagram.Chart;
import org.daltenia.ccaddons.diagram.ChartLineInstance;
import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.ShapeRepository;

/**
 * Lets an application extend the exported SVG: a preamble after the opening svg tag (e.g.
 * definitions or styles) and each line's and shape's rendered fragment, which it returns changed
 * or as it is.
 */
public interface ISVGDecorator
{
    String generatePreampel(ShapeRepository repository, Chart chart);

    String decorateLineSVG(String svg, ShapeRepository repository, Chart chart, ChartLineInstance cli);

    String decorateShapeSVG(String svg, ShapeRepository repository, Chart chart, ChartShapeInstance csi);
}
