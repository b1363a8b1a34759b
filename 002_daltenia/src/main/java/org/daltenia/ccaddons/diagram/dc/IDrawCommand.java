package org.daltenia.ccaddons.diagram.dc;

import java.util.List;

import org.daltenia.ccaddons.diagram.svg.SVGExportMode;
import org.daltenia.ccaddons.diagram.svg.SVGExportProperties;

/**
 * One command of a shape type's draw command string, bound to a shape instance.
 */
public interface IDrawCommand
{
    /**
     * Reads the command's parameters and returns this command.
     */
    IDrawCommand parseParemeters(List<String> parameters);

    void render2SVG(SVGExportMode mode, StringBuffer sb, SVGExportProperties exportProperties);
}
