package org.daltenia.ccaddons.diagram.svg;

import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.ShapeType;

/**
 * Renders one shape as an SVG fragment. A shape type names its own implementation in
 * classNameSVGRenderer (public no-argument constructor); DefaultShapeSVGRenderer serves the others.
 */
public interface IShapeSVGRenderer
{
    String renderSVGFragment(SVGExportMode mode, ChartShapeInstance csi, ShapeType st, SVGExportProperties exportProperties);
}
