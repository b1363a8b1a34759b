package org.daltenia.ccaddons.diagram.svg;

import java.awt.Font;

public class SVGExportProperties {

    public Font font;
    // shifts the created SVG so that shapes located above and/or left of the 0,0 position
    // of the chart are visible
    public boolean compensateOffset = false;

    /**
     * Written by SVGExport when compensateOffset is set, then subtracted from every rendered x and
     * y.
     */
    public int x_offset = 0;
    public int y_offset = 0;
    
}
