/*
 * Parses the six parameters of a line draw command and writes the line as an SVG element, with
 * both ends placed inside the shape's box.
 */
package org.daltenia.ccaddons.diagram.dc;

import java.util.List;

import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.svg.SVGExportMode;
import org.daltenia.ccaddons.diagram.svg.SVGExportProperties;

/**
 * Draw command "line(x1,y1,x2,y2,color,thickness)": a straight line within the shape, written into
 * SVG as a line element.
 */
public class DCLine implements IDrawCommand
{
    /**
     * Placeholders are replaced by plain text substitution; the colour goes into the style exactly
     * as given.
     */
    final static String SVG_LINE_DEFAULT = "<line x1=\"@x1@\" y1=\"@y1@\" x2=\"@x2@\" y2=\"@y2@\" style=\"stroke:@c@;stroke-width:@w@\"/>\n";

    IntParameter        m_x1;

    IntParameter        m_y1;

    IntParameter        m_x2;

    IntParameter        m_y2;

    String              m_color;

    int                 m_lineThickness;

    ChartShapeInstance  m_instance;

    public DCLine(ChartShapeInstance csi)
    {
        m_instance = csi;
    }

    @Override
    public IDrawCommand parseParemeters(List<String> parameters)
    {
        // Parameters are read by position: x1, y1, x2, y2, colour, thickness. Fewer than six
        // throws, and the thickness must be a plain integer.
        m_x1 = new IntParameter(parameters.get(0));
        m_y1 = new IntParameter(parameters.get(1));
        m_x2 = new IntParameter(parameters.get(2));
        m_y2 = new IntParameter(parameters.get(3));
        m_color = parameters.get(4);
        m_lineThickness = Integer.parseInt(parameters.get(5).trim());
        return this;
    }

    @Override
    public void render2SVG(SVGExportMode mode, StringBuffer sb, SVGExportProperties exportProperties)
    {
        // x values are placed against the shape's x and width, y values against its y and height;
        // with x 100 and width 80, "50%" gives 140.
        int x1 = m_x1.calculateAbsolute(m_instance.getX(), m_instance.getWidth());
        int y1 = m_y1.calculateAbsolute(m_instance.getY(), m_instance.getHeight());
        int x2 = m_x2.calculateAbsolute(m_instance.getX(), m_instance.getWidth());
        int y2 = m_y2.calculateAbsolute(m_instance.getY(), m_instance.getHeight());
        // With compensation the offset is subtracted from both ends, e.g. x1 140 with x_offset 100
        // becomes 40.
        if (exportProperties.compensateOffset)
        {
            x1 -= exportProperties.x_offset;
            x2 -= exportProperties.x_offset;
            y1 -= exportProperties.y_offset;
            y2 -= exportProperties.y_offset;
        }
        sb.append(SVG_LINE_DEFAULT.replace("@x1@", "" + x1).replace("@y1@", "" + y1).replace("@x2@", "" + x2).replace("@y2@", "" + y2)
                .replace("@c@", m_color).replace("@w@", "" + m_lineThickness));
    }
}
