package org.daltenia.ccaddons.diagram.util;

import java.util.ArrayList;
import java.util.List;

import org.daltenia.ccaddons.diagram.Chart;
import org.daltenia.ccaddons.diagram.ChartLineInstance;
import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.ENUMLineAnchor;
import org.daltenia.ccaddons.diagram.ENUMTextAnchor;

/**
 * Geometry of lines: where an anchor sits on a shape, the orthogonal route between two anchors,
 * and where a line's text goes. Interim points are kept as "dx,dy,dx,dy,..." offsets from the
 * line's start point; the end point is not part of them.
 */
public class InterimPointsCalculator
{
    /**
     * Size of the invisible drag area of an anchor or line end marker.
     */
    public static final int SELECTION_RECT_SIZE         = 10;

    /**
     * Size of the visible anchor or line end marker.
     */
    public static final int SELECTION_VISIBLE_RECT_SIZE = 6;

    /**
     * Length of the piece with which a line leaves or enters a shape, perpendicular to the side.
     */
    static final int        STUB                        = 20;

    /**
     * Anchors divide a side evenly: k-th of n at size*(k+1)/(n+1). With startAtCorner the top and
     * bottom anchors run from corner to corner at size*k/(n-1). Example: a shape at (100,50) of
     * 120x60 with one RIGHT anchor gives (220,80).
     */
    public static int[] calculateAnchorPositionInShape(ChartShapeInstance csi, int anchorCount, ENUMLineAnchor anchor, int anchorNumber,
            boolean startAtCorner)
    {
        int x = csi.getX();
        int y = csi.getY();
        int width = csi.getActualWidth();
        int height = csi.getActualHeight();
        switch (anchor)
        {
            case TOP:
                return new int[] { x + positionOnSide(width, anchorCount, anchorNumber, startAtCorner), y };
            case BOTTOM:
                return new int[] { x + positionOnSide(width, anchorCount, anchorNumber, startAtCorner), y + height };
            case LEFT:
                return new int[] { x, y + positionOnSide(height, anchorCount, anchorNumber, false) };
            case RIGHT:
            default:
                return new int[] { x + width, y + positionOnSide(height, anchorCount, anchorNumber, false) };
        }
    }

    private static int positionOnSide(int size, int anchorCount, int anchorNumber, boolean atCorner)
    {
        int count = Math.max(anchorCount, 1);
        int number = Math.min(Math.max(anchorNumber, 0), count - 1);
        if (atCorner && count > 1)
        {
            return size * number / (count - 1);
        }
        return size * (number + 1) / (count + 1);
    }

    /**
     * The line leaves its start shape and enters its end shape with a piece of STUB length
     * perpendicular to the side (diagonal at corner anchors), and the two pieces are joined with
     * horizontal and vertical segments. Never empty: the two stub points are always part of it.
     * Example: from (220,80) RIGHT to (400,140) LEFT gives "20,0,90,0,90,60,160,60".
     */
    public static String calculateInterimPoints(ChartLineInstance cli, int[] coordsFrom, int fromAnchorCount, boolean fromAnchorAtCorner,
            int[] coordsTo, int toAnchorCount, boolean toAnchorAtCorner)
    {
        int[] dirFrom = direction(cli.getAnchorFrom(), cli.getAnchorFromNumber(), fromAnchorCount, fromAnchorAtCorner);
        int[] dirTo = direction(cli.getAnchorTo(), cli.getAnchorToNumber(), toAnchorCount, toAnchorAtCorner);
        int[] p1 = new int[] { coordsFrom[0] + dirFrom[0] * STUB, coordsFrom[1] + dirFrom[1] * STUB };
        int[] p2 = new int[] { coordsTo[0] + dirTo[0] * STUB, coordsTo[1] + dirTo[1] * STUB };
        boolean fromVertical = dirFrom[1] != 0;
        boolean toVertical = dirTo[1] != 0;

        List<int[]> points = new ArrayList<int[]>();
        points.add(p1);
        if (fromVertical && toVertical)
        {
            int middleY = (p1[1] + p2[1]) / 2;
            points.add(new int[] { p1[0], middleY });
            points.add(new int[] { p2[0], middleY });
        }
        else if (!fromVertical && !toVertical)
        {
            int middleX = (p1[0] + p2[0]) / 2;
            points.add(new int[] { middleX, p1[1] });
            points.add(new int[] { middleX, p2[1] });
        }
        else if (fromVertical)
        {
            points.add(new int[] { p1[0], p2[1] });
        }
        else
        {
            points.add(new int[] { p2[0], p1[1] });
        }
        points.add(p2);

        StringBuilder sb = new StringBuilder();
        int[] last = null;
        for (int[] p : points)
        {
            if (last != null && last[0] == p[0] && last[1] == p[1])
            {
                continue;
            }
            if (sb.length() > 0)
            {
                sb.append(',');
            }
            sb.append(p[0] - coordsFrom[0]).append(',').append(p[1] - coordsFrom[1]);
            last = p;
        }
        return sb.toString();
    }

    /**
     * Unit step away from the side: e.g. (0,-1) for TOP, (-1,-1) for the first top anchor of a
     * shape whose anchors start at the corners.
     */
    private static int[] direction(ENUMLineAnchor anchor, int anchorNumber, int anchorCount, boolean atCorner)
    {
        switch (anchor)
        {
            case TOP:
                return new int[] { cornerX(anchorNumber, anchorCount, atCorner), -1 };
            case BOTTOM:
                return new int[] { cornerX(anchorNumber, anchorCount, atCorner), 1 };
            case LEFT:
                return new int[] { -1, 0 };
            case RIGHT:
            default:
                return new int[] { 1, 0 };
        }
    }

    private static int cornerX(int anchorNumber, int anchorCount, boolean atCorner)
    {
        if (!atCorner || anchorCount < 2)
        {
            return 0;
        }
        if (anchorNumber == 0)
        {
            return -1;
        }
        if (anchorNumber == anchorCount - 1)
        {
            return 1;
        }
        return 0;
    }

    /**
     * All points of the line as x,y pairs: the start point, the interim points (the explicit ones
     * if set, otherwise the calculated route) and the end point.
     */
    public static int[] calculateLinePoints(ChartLineInstance cli, Chart chart, int fromAnchorCount, boolean fromAnchorAtCorner, int toAnchorCount,
            boolean toAnchorAtCorner)
    {
        ChartShapeInstance shapeFrom = chart.findShapeInstance(cli.getShapeInstanceIdFrom());
        ChartShapeInstance shapeTo = chart.findShapeInstance(cli.getShapeInstanceIdTo());
        return calculateLinePoints(cli, shapeFrom, fromAnchorCount, fromAnchorAtCorner, shapeTo, toAnchorCount, toAnchorAtCorner);
    }

    private static int[] calculateLinePoints(ChartLineInstance cli, ChartShapeInstance shapeFrom, int fromAnchorCount, boolean fromAnchorAtCorner,
            ChartShapeInstance shapeTo, int toAnchorCount, boolean toAnchorAtCorner)
    {
        int[] coordsFrom = calculateAnchorPositionInShape(shapeFrom, fromAnchorCount, cli.getAnchorFrom(), cli.getAnchorFromNumber(), fromAnchorAtCorner);
        int[] coordsTo = calculateAnchorPositionInShape(shapeTo, toAnchorCount, cli.getAnchorTo(), cli.getAnchorToNumber(), toAnchorAtCorner);
        String interimPoints = cli.getExplicitInterimPoints();
        if (!Utils.isNotEmptyOrNull(interimPoints))
        {
            interimPoints = calculateInterimPoints(cli, coordsFrom, fromAnchorCount, fromAnchorAtCorner, coordsTo, toAnchorCount, toAnchorAtCorner);
        }
        int[] offsets = ChartUtils.decodeCSV2IntArray(interimPoints);
        int pairs = offsets != null ? offsets.length / 2 : 0;
        int[] result = new int[pairs * 2 + 4];
        result[0] = coordsFrom[0];
        result[1] = coordsFrom[1];
        for (int i = 0; i < pairs; i++)
        {
            result[2 + 2 * i] = coordsFrom[0] + offsets[2 * i];
            result[3 + 2 * i] = coordsFrom[1] + offsets[2 * i + 1];
        }
        result[result.length - 2] = coordsTo[0];
        result[result.length - 1] = coordsTo[1];
        return result;
    }

    /**
     * The point the line's text is placed at before its own textRelX/textRelY: the start point for
     * LINEFROM, the end point for LINETO, and for LINECENTER the middle of the line's path less
     * half the text width, so that a text box of that width is centred on it.
     */
    public static int[] calculateLineTextPositionOffset(ChartLineInstance cli, Chart chart, ChartShapeInstance shapeFrom, int fromAnchorCount,
            boolean fromAnchorAtCorner, ChartShapeInstance shapeTo, int toAnchorCount, boolean toAnchorAtCorner)
    {
        int[] points = calculateLinePoints(cli, shapeFrom, fromAnchorCount, fromAnchorAtCorner, shapeTo, toAnchorCount, toAnchorAtCorner);
        if (cli.getTextAnchor() == ENUMTextAnchor.LINEFROM)
        {
            return new int[] { points[0], points[1] };
        }
        if (cli.getTextAnchor() == ENUMTextAnchor.LINETO)
        {
            return new int[] { points[points.length - 2], points[points.length - 1] };
        }
        int[] middle = calculateMiddleOfPath(points);
        return new int[] { middle[0] - cli.getTextWidth() / 2, middle[1] };
    }

    private static int[] calculateMiddleOfPath(int[] points)
    {
        double length = 0;
        for (int i = 2; i < points.length; i += 2)
        {
            length += Math.hypot(points[i] - points[i - 2], points[i + 1] - points[i - 1]);
        }
        double remaining = length / 2;
        for (int i = 2; i < points.length; i += 2)
        {
            double segment = Math.hypot(points[i] - points[i - 2], points[i + 1] - points[i - 1]);
            if (segment >= remaining && segment > 0)
            {
                double f = remaining / segment;
                return new int[] { (int) Math.round(points[i - 2] + f * (points[i] - points[i - 2])),
                        (int) Math.round(points[i - 1] + f * (points[i + 1] - points[i - 1])) };
            }
            remaining -= segment;
        }
        return new int[] { points[0], points[1] };
    }
}
