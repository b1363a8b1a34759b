/*
 * Builds the SVG fragment for one chart line. It looks up the shape types at both ends, gets the
 * line's points from InterimPointsCalculator and writes them as a polyline. It then adds a polygon
 * arrowhead at each end that has one, and finally a text element for the label. Each piece is
 * appended to one StringBuffer in that order, so the arrows and text come after the line.
 * Coordinates are shifted by the export offsets when compensateOffset is set. Any Throwable during
 * rendering is logged, and the whole line then yields an empty string.
 */
package org.daltenia.ccaddons.diagram.svg;

import org.daltenia.ccaddons.diagram.Chart;
import org.daltenia.ccaddons.diagram.ChartLineInstance;
import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.ENUMLineAnchor;
import org.daltenia.ccaddons.diagram.ENUMLineArrow;
import org.daltenia.ccaddons.diagram.ENUMTextAnchor;
import org.daltenia.ccaddons.diagram.LineType;
import org.daltenia.ccaddons.diagram.ShapeRepository;
import org.daltenia.ccaddons.diagram.ShapeType;
import org.daltenia.ccaddons.diagram.util.ChartUtils;
import org.daltenia.ccaddons.diagram.util.InterimPointsCalculator;
import org.daltenia.ccaddons.diagram.util.Utils;
import org.daltenia.util.log.CLog;
import org.daltenia.util.log.CLogConstants;

public class DefaultLineSVGRenderer implements ILineSVGRenderer{

	static final String SVG_LINE_DEFAULT = "<line x1=\"@x1@\" y1=\"@y1@\" x2=\"@x2@\" y2=\"@y2@\" style=\"stroke:@c@;stroke-width:@w@\"/>\n";
	static final String SVG_POLYLINE_START = "<polyline points=\"";
	static final String SVG_POLYLINE_END = "\" style=\"stroke:@c@;stroke-width:@w@;fill:none\"/>\n";
	static final String SVG_POLYLINE_END_DASH = "\" style=\"stroke:@c@;stroke-width:@w@;stroke-dasharray:@d@;fill:none\"/>\n";
	
	static final String SVG_POLYGON_START = "<polygon points=\"";
	static final String SVG_POLYGON_END = "\" @r@ style=\"stroke:@c@;stroke-width:@w@;fill:@f@\"/>\n";
	
	static final String COLOR_FILLED = "black";
	static final String COLOR_WHITE = "white";
	static final String COLOR_NONE = "none";
	
    /**
     * Each entry is a polygon given as x,y offsets from the line end at 0,0, in the orientation
     * used for the RIGHT anchor; transform turns the offsets for the other anchors. drawArrow
     * picks entry getCCNumber() - 1.
     */
    public final static int[][][] ARROWS = new int[][][] {
        {{0,0},{10,-5},{10,5}},
        {{0,0},{10,-5},{10,0},{20,-5},{20,5},{10,0},{10,5},{0,0}},
        {{0,0},{10,-5},{0,0},{10,5},{0,0}},
        {{0,0},{10,-5},{0,0},{10,5},{0,0},{10,0},{20,-5},{10,0},{20,5},{10,0}},
        {{0,0},{5,-5},{10,0},{5,5}},
        {{0,0},{0,-5},{10,-5},{10,5},{0,5}},
        {{0,0},{0,-3},{3,-6},{9,-6},{12,-3},{12,3},{9,6},{3,6},{0,3}},
        {{0,0},{10,-5},{10,5}},
        {{0,0},{10,-5},{10,0},{20,-5},{20,5},{10,0},{10,5},{0,0}},
        {{0,0},{5,-5},{10,0},{5,5}},
        {{0,0},{0,-5},{10,-5},{10,5},{0,5}},
        {{0,0},{0,-3},{3,-6},{9,-6},{12,-3},{12,3},{9,6},{3,6},{0,3}},
        {{0,0},{8,0},{13,-5},{3,5},{8,0}},
        {{0,0},{8,0},{13,5},{3,-5},{8,0}}
    };
    /**
     * Parallel to ARROWS, with the same index: true fills the polygon with the line colour (black
     * if the colour is null), false fills it with white. Both arrays have 14 entries.
     */
    public final static boolean[] FILLED = new boolean[]{true,true,true,true,true,true,true,false,false,false,false,false,false,false};
	
	@Override
	public String renderSVGFragment(ChartLineInstance cli, LineType lt, Chart chart, ShapeRepository repository,
			SVGExportProperties exportProperties) {

		try{
			// Both end shapes are looked up by instance id and then by type id. If any lookup
			// fails with an exception, the outer catch logs it and the line yields an empty
			// fragment.
			ShapeType shapeFromType = repository.getShapeType(chart.findShapeInstance(cli.getShapeInstanceIdFrom()).getShapeTypeId());
			ShapeType shapeToType = repository.getShapeType(chart.findShapeInstance(cli.getShapeInstanceIdTo()).getShapeTypeId());

		    // The anchor counts and corner flags of both ends are passed along. The result is flat
		    // x,y pairs, and its first and last pairs are the line's end points.
		    int[] allPoints = InterimPointsCalculator.calculateLinePoints(cli, chart, shapeFromType.getAnchorCount(cli.getAnchorFrom()), shapeFromType.isStartLineAnchorAtCorner(),
		                                                                  shapeToType.getAnchorCount(cli.getAnchorTo()), shapeToType.isStartLineAnchorAtCorner());

			StringBuffer sb = new StringBuffer ();

		    //determine from and to point
			int[] coordsFrom = {allPoints[0], allPoints[1]};
			// This needs at least one x,y pair; with fewer values, the index error is caught
			// below.
			int[] coordsTo = {allPoints[allPoints.length-2], allPoints[allPoints.length-1]};

			//line
			if(lt.isEdgedLine()){
				drawLine(sb, allPoints, lt, exportProperties);
			}else{
				int[] points = new int[4];
				points[0] = coordsFrom[0];
				points[1] = coordsFrom[1];
				points[2] = coordsTo[0];
				points[3] = coordsTo[1];
				drawLine(sb, points, lt, exportProperties);
			}

			// Arrow number 0 means no arrow. Numbers 1 to 14 map to the ARROWS entries; any larger
			// number throws in drawArrow and is caught below, which empties the whole fragment.
			if (cli.getArrowFrom().getCCNumber() > 0) {
				drawArrow(sb, cli.getAnchorFrom(), cli.getArrowFrom(), lt, coordsFrom, exportProperties, determineRotation (shapeFromType, cli.getAnchorFrom(), cli.getAnchorFromNumber()));
			}
			if (cli.getArrowTo().getCCNumber() > 0) {
				drawArrow(sb, cli.getAnchorTo(), cli.getArrowTo(), lt, coordsTo, exportProperties, determineRotation (shapeToType, cli.getAnchorTo(), cli.getAnchorToNumber()));
			}
			
			// Text is rendered only when it is non-null and non-empty.
			if (cli.getText() != null && cli.getText().length() > 0)
			{
				appendDefaultChartShapeInstanceText(sb, cli, chart, shapeFromType.getAnchorCount(cli.getAnchorFrom()), shapeFromType.isStartLineAnchorAtCorner(), shapeToType.getAnchorCount(cli.getAnchorTo()), shapeToType.isStartLineAnchorAtCorner(), exportProperties);
			}

			return sb.toString();
		}catch(Throwable t){
			// The log call uses LL_INF with an empty message and the throwable. Returning "" lets
			// the export go on without this line.
			CLog.L.log(CLogConstants.LL_INF, "", t);
			return "";
		}
	}
	
	//===================================================================================
	// determineRotation
	//===================================================================================
	private int determineRotation(
		  ShapeType shapeType
		, ENUMLineAnchor anchor
		, int number
		)
	{
		// Rotation applies only to shape types whose line anchors start at the corners; all others
		// return 0.
		if (shapeType.isStartLineAnchorAtCorner() == false) {
			return 0;
		}

		// check if first or last element
		switch (anchor) {
			// At TOP, the first anchor rotates -45 and the last +45, and the BOTTOM values are
			// mirrored. For example, with 5 TOP anchors, number 4 gives 45. Middle anchors and
			// LEFT or RIGHT anchors give 0.
			case TOP:
				if (number == 0)
					return -45;
				else if (number == shapeType.getAnchorCount(anchor) - 1) {
					return 45;
				}
				break;
			case BOTTOM:
				if (number == 0)
					return 45;
				else if (number == shapeType.getAnchorCount(anchor) - 1) {
					return -45;
				}
				break;
			default:
				break;
		}
		return 0;
	}
	
	//===================================================================================
	// drawLine
	//===================================================================================
    private void drawLine (
    		StringBuffer sb
          , int[] points
          , LineType lt
          , SVGExportProperties exportProperties) 
	{	
    	// Values alternate x, y, so isX picks the offset to subtract. For example, {100,50,200,50}
    	// with offsets 10 and 5 gives "90,45,190,45".
    	sb.append(SVG_POLYLINE_START);
		boolean notFirst = false;
		boolean isX = true;
		for (int x : points) {
			if (notFirst) {
				sb.append(',');
			}
			if (exportProperties.compensateOffset){
				if (isX){
					sb.append(x-exportProperties.x_offset);
				}else{
					sb.append(x-exportProperties.y_offset);
				}
			}else{
				sb.append(x);
			}
			notFirst = true;
			isX = !isX;
		}
		
		// Semicolons in the dash pattern become commas. Colour defaults to black and width to "1".
		if(lt.getLineDash() != null){
			String svgEnd = SVG_POLYLINE_END_DASH
					.replace("@c@", lt.getColor() != null ? lt.getColor() : COLOR_FILLED)
					.replace("@d@", lt.getLineDash().replace(";", ","))
					.replace("@w@", lt.getLineSize() != null ? lt.getLineSize() : "1");
			sb.append(svgEnd);
		}else{
			String svgEnd = SVG_POLYLINE_END
					.replace("@c@", lt.getColor() != null ? lt.getColor() : COLOR_FILLED)
					.replace("@w@", lt.getLineSize() != null ? lt.getLineSize() : "1");
			sb.append(svgEnd);
		}
	}

    private void drawArrow(
    		StringBuffer sb
          , ENUMLineAnchor anchor
          , ENUMLineArrow arrow
          , LineType lt
          , int[] coords
          , SVGExportProperties exportProperties
          , int rotation) 
	{
		// The arrow number is 1-based here because the caller only passes numbers greater than 0.
		int index = arrow.getCCNumber() - 1;

		sb.append(SVG_POLYGON_START);
		boolean notFirst = false;
		int[][] arrowPolygon = ARROWS[index];
		// The offset is subtracted inside the caller's coords array. The rotation centre below
		// uses these shifted values, so that it lines up with the shifted points.
		if(exportProperties.compensateOffset){
			coords[0] = coords[0]-exportProperties.x_offset;
			coords[1] = coords[1]-exportProperties.y_offset;
		}
		for (int[] arrowPoint : arrowPolygon) {
			// Each offset is first turned to match the anchor side and then added to the end
			// point.
			int[] p = transform(arrowPoint, anchor);
			if (notFirst) {
				sb.append(',');
			}
			sb.append(p[0] + coords[0]).append(',').append(p[1] + coords[1]);
			notFirst = true;
		}
		
		String rotate = Utils.EMPTYSTRING;
		// No transform attribute is written when the rotation is 0; @r@ then becomes empty.
		if (rotation != 0)
		{
		   // sample <polygon points="200,10 250,190 160,210" transform="rotate(30 100 100)" style="fill:lime;stroke:purple;stroke-width:1" />
		   rotate = "transform=\"rotate(" + rotation + " " + coords[0] + " " + coords[1] + ")\"";
		}
		
		// The fill follows FILLED for this arrow, while the outline always uses the line colour
		// and width.
		String svgEnd = SVG_POLYGON_END
				.replace("@f@", FILLED[index] ? (lt.getColor() != null ? lt.getColor() : COLOR_FILLED) : COLOR_WHITE)
				.replace("@c@", lt.getColor() != null ? lt.getColor() : COLOR_FILLED)
				.replace("@w@", lt.getLineSize() != null ? lt.getLineSize() : "1")
				.replace("@r@", rotate);
		sb.append(svgEnd);
	}
	
	//===================================================================================
	// draw text
	//===================================================================================
	private boolean appendDefaultChartShapeInstanceText(
		StringBuffer sb
		, ChartLineInstance cli
		, Chart chart
		, int shapeFromAnchorCount
		, boolean fromAnchorStartAtCorner
		, int shapeToAnchorCount
		, boolean toAnchorStartAtCorner
		, SVGExportProperties exportProperties)
	{
		try
		{
			ChartShapeInstance shapeFrom = chart.findShapeInstance(cli.getShapeInstanceIdFrom());
			ChartShapeInstance shapeTo = chart.findShapeInstance(cli.getShapeInstanceIdTo());
			
			// Gets the base text position from the calculator; the anchor-based x shift and the y
			// shifts below are then added to it.
			int[] textCoords = InterimPointsCalculator.calculateLineTextPositionOffset(cli, chart, shapeFrom, shapeFromAnchorCount, fromAnchorStartAtCorner, shapeTo, shapeToAnchorCount, toAnchorStartAtCorner);
			
			if (cli.getTextAnchor() == ENUMTextAnchor.LINEFROM) {
			    textCoords[0] += cli.getTextRelX();
            } else if (cli.getTextAnchor() == ENUMTextAnchor.LINETO) {
                // LINETO shifts like LINEFROM, and the default case by half the text width. For
                // example, width 80 and relX 5 add 5 or 45.
                textCoords[0] += cli.getTextRelX();
            } else {
                textCoords[0] += cli.getTextWidth() / 2 + cli.getTextRelX();
            }
			// The y value moves down by the font size, or by 12 without a font, and then by relY.
			// For example, font size 10 and relY 3 add 13.
			textCoords[1] += exportProperties.font != null ? exportProperties.font.getSize() : 12;
			textCoords[1] += cli.getTextRelY();
			
			
			// The text-anchor value comes from the line's alignment settings.
			String textAnchor = ChartUtils.getSVGTextAlign(cli);
		
			// createTextFragment fills the x, y, text-anchor, font and text placeholders of this
			// template.
			sb.append(SVGUtils.createTextFragment("<text  x=\"@x@\" y=\"@y@\" text-anchor=\"@textAnchor@\" @font@>@text@</text>\n" 
					, textCoords[0], textCoords[1], cli.getTextWidth(), cli.getTextHeight(), textAnchor, cli.getText(), exportProperties, false));
			
			return true;
		}catch(Throwable t){
			CLog.L.log(CLogConstants.LL_INF, "", t);
			return true;
		}
	}
	
	//===================================================================================
	// transform
	//===================================================================================
    private int[] transform(int[] p, ENUMLineAnchor anchor) {
        // Turns an arrow offset for the anchor side. At TOP, (x,y) becomes (y,-x), so (10,-5)
        // turns into (-5,-10). At BOTTOM it becomes (y,x), at LEFT (-x,y), and RIGHT keeps it as
        // it is.
        switch (anchor) {
        case TOP:
            return new int[] {p[1], -p[0]};
        case BOTTOM:
            return new int[] {p[1], p[0]};
        case LEFT:
            return new int[] {-p[0], p[1]};
        case RIGHT:
            return new int[] {p[0], p[1]};
        default:
            return p;
        }
    }

}
