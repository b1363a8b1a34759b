/*
 * Draw command that emits an SVG rect with rounded corners: parseParemeters reads eight positional
 * values into fields, and render2SVG later fills the template placeholders from those values and
 * the owning shape's position and size, so parsing must happen before rendering.
 */
package org.daltenia.ccaddons.diagram.dc;

import java.util.List;

import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.svg.SVGExportMode;
import org.daltenia.ccaddons.diagram.svg.SVGExportProperties;
import org.daltenia.util.log.CLog;
import org.daltenia.util.log.CLogConstants;

public class DCFilledRoundedRectangle implements IDrawCommand 
{

	public final static String FUNCTION_NAME = "filledroundedrectangle";
	
	final static String SVG_SHAPE_DEFAULT = "<rect x=\"@x@\" y=\"@y@\" rx=\"@r@\" ry=\"@r@\"  width=\"@w@\" height=\"@h@\" style=\"fill:@f@;stroke-width:@l@;stroke:@b@\"/>\n";

	IntParameter m_x;
	IntParameter m_y;
	IntParameter m_width;
	IntParameter m_height;

	int m_radius;
	String m_filledColor;
	int m_lineThickness;
	String m_borderColor;
	ChartShapeInstance m_instance;
	
	public DCFilledRoundedRectangle(ChartShapeInstance csi) 
	{
		m_instance = csi;
	}

	@Override
	public IDrawCommand parseParemeters(List<String> parameters) 
	{
		// Order is x, y, width, height, radius, fill colour, line thickness, border colour; fewer
		// than eight values or a non-integer radius or thickness throws, which CommandParser
		// catches and logs.
		m_x = new IntParameter(parameters.get(0));
		m_y = new IntParameter(parameters.get(1));
		m_width = new IntParameter(parameters.get(2));
		m_height = new IntParameter(parameters.get(3));
		m_radius = Integer.parseInt(parameters.get(4));
		m_filledColor = parameters.get(5);
		m_lineThickness = Integer.parseInt(parameters.get(6));
		m_borderColor = parameters.get(7);
		return this;
	}

	@Override
	public void render2SVG(SVGExportMode mode, StringBuffer sb, SVGExportProperties exportProperties) 
	{
				try 
				{

					String frag = SVG_SHAPE_DEFAULT;

					// Only the position is shifted by the export offsets; width and height are
					// computed the same way in both branches.
					if (exportProperties.compensateOffset) {
						frag = frag.replace("@x@", "" + (m_x.calculateAbsolute(m_instance.getX(), m_instance.getWidth()) - exportProperties.x_offset));
						frag = frag.replace("@y@", "" + (m_y.calculateAbsolute(m_instance.getY(), m_instance.getHeight()) - exportProperties.y_offset));
					} else {
						frag = frag.replace("@x@", "" + m_x.calculateAbsolute(m_instance.getX(), m_instance.getWidth()));
						frag = frag.replace("@y@", "" + m_y.calculateAbsolute(m_instance.getY(), m_instance.getHeight()));
					}
					frag = frag.replace("@w@", "" + m_width.calculateRelative(m_instance.getWidth()));
					frag = frag.replace("@h@", "" + m_height.calculateRelative(m_instance.getHeight()));
					
					// A null fill colour makes replace throw; the catch logs it and nothing is
					// appended, whereas the border colour below is concatenated and would print as
					// "null".
					frag = frag.replace("@f@", m_filledColor);
					frag = frag.replace("@l@", "" + m_lineThickness);
					frag = frag.replace("@r@", "" + m_radius);
					frag = frag.replace("@b@", ""+m_borderColor);

					// The fragment is appended only after every substitution, so a failure leaves
					// the buffer unchanged.
					sb.append(frag);

				} catch (Throwable e) {
					CLog.L.log(CLogConstants.LL_INF, "", e);
				}
	}

}
