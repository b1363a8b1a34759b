package org.daltenia.ccaddons.diagram.util;

import java.util.ArrayList;
import java.util.List;

import org.daltenia.ccaddons.diagram.Chart;
import org.daltenia.ccaddons.diagram.ChartLineInstance;
import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.ENUMLineAnchor;
import org.daltenia.ccaddons.diagram.ENUMLineArrow;
import org.daltenia.ccaddons.diagram.ENUMTextAnchor;
import org.daltenia.ccaddons.diagram.LineType;
import org.daltenia.ccaddons.diagram.ShapeRepository;
import org.daltenia.ccaddons.diagram.ShapeType;
import org.daltenia.util.valuemgmt.ValueManager;

public class ChartUtils {

    public static ENUMLineAnchor findAnchorByQuadrant(int[] coords, ChartShapeInstance csi, ENUMLineAnchor anchor,
            ENUMLineAnchor defaultAnchor) {

        // The shape's box is widened by 10 on every side. A point inside this band counts as
        // neither left/right nor beyond the y limits; for example, x 100 with width 50 gives 90 to
        // 160, so x 95 is not left. Corner regions are tested first, then the side bands, and
        // defaultAnchor is returned only for points inside the widened box.
        int si_x_left = csi.getX() - 10;
        int si_x_right = csi.getX() + csi.getWidth() + 10;
        int si_y_bottom = csi.getY() - 10;
        int si_y_top = csi.getY() + csi.getHeight() + 10;

        // -----------------------------------------------------------------------------------

        // if we are in q1 and the anchor is from bottom or left, then anchor to
        // anchor-left
        // if we are in q1 and the anchor is from top, then anchor to anchor-top
        // if we are in q1 and the anchor is from right, then anchor to anchor-top
        if (coords[0] < si_x_left && coords[1] < si_y_bottom) {
            if (anchor.equals(ENUMLineAnchor.BOTTOM)) {
                return ENUMLineAnchor.LEFT;
            } else if (anchor.equals(ENUMLineAnchor.LEFT)) {
                return ENUMLineAnchor.LEFT;
            } else if (anchor.equals(ENUMLineAnchor.TOP)) {
                return ENUMLineAnchor.TOP;
            } else if (anchor.equals(ENUMLineAnchor.RIGHT)) {
                return ENUMLineAnchor.TOP;
            }
        }
        // if we are in q2 and the anchor is from bottom, then anchor to anchor-bottom
        // if we are in q2 and the anchor is from right, then anchor to anchor-bottom
        // if we are in q2 and the anchor is from top, then anchor to anchor-left
        // if we are in q2 and the anchor is from left, then anchor to anchor-left
        if (coords[0] < si_x_left && coords[1] > si_y_top) {
            if (anchor.equals(ENUMLineAnchor.BOTTOM)) {
                return ENUMLineAnchor.BOTTOM;
            } else if (anchor.equals(ENUMLineAnchor.RIGHT)) {
                return ENUMLineAnchor.BOTTOM;
            } else if (anchor.equals(ENUMLineAnchor.TOP)) {
                return ENUMLineAnchor.LEFT;
            } else if (anchor.equals(ENUMLineAnchor.LEFT)) {
                return ENUMLineAnchor.LEFT;
            }
        }
        // if we are in q3 and the anchor is from bottom, then anchor to anchor-right
        // if we are in q3 and the anchor is from right, then anchor to anchor-right
        // if we are in q3 and the anchor is from top, then anchor to anchor-top
        // if we are in q3 and the anchor is from left, then anchor to anchor-top
        if (coords[0] > si_x_right && coords[1] < si_y_bottom) {
            if (anchor.equals(ENUMLineAnchor.BOTTOM)) {
                return ENUMLineAnchor.RIGHT;
            } else if (anchor.equals(ENUMLineAnchor.RIGHT)) {
                return ENUMLineAnchor.RIGHT;
            } else if (anchor.equals(ENUMLineAnchor.TOP)) {
                return ENUMLineAnchor.TOP;
            } else if (anchor.equals(ENUMLineAnchor.LEFT)) {
                return ENUMLineAnchor.TOP;
            }
        }

        // if we are in q4 and the anchor is from bottom, then anchor to anchor-bottom
        // if we are in q4 and the anchor is from left, then anchor to anchor-bottom
        // if we are in q4 and the anchor is from top, then anchor to anchor-right
        // if we are in q4 and the anchor is from right, then anchor to anchor-right
        if (coords[0] > si_x_right && coords[1] > si_y_top) {
            if (anchor.equals(ENUMLineAnchor.BOTTOM)) {
                return ENUMLineAnchor.BOTTOM;
            } else if (anchor.equals(ENUMLineAnchor.LEFT)) {
                return ENUMLineAnchor.BOTTOM;
            } else if (anchor.equals(ENUMLineAnchor.TOP)) {
                return ENUMLineAnchor.RIGHT;
            } else if (anchor.equals(ENUMLineAnchor.RIGHT)) {
                return ENUMLineAnchor.RIGHT;
            }
        }

        // if we are on the left, anchor to anchor-left
        if (coords[0] < si_x_left) {
            return ENUMLineAnchor.LEFT;
        }
        // if we are on the right, anchor to anchor-right
        if (coords[0] > si_x_right) {
            return ENUMLineAnchor.RIGHT;
        }

        // if we are above, anchor to anchor-top
        if (coords[1] < si_y_bottom) {
            return ENUMLineAnchor.TOP;
        }
        // if we are below, anchor to anchor-bottom
        if (coords[1] > si_y_top) {
            return ENUMLineAnchor.BOTTOM;
        }

        // fall through
        return defaultAnchor;
    }

    public static boolean isLineConnectedToShape(ChartLineInstance cli, ChartShapeInstance csi) {
        // The line counts as connected if either end refers to the shape's id.
        return cli.getShapeInstanceIdFrom().equals(csi.getId()) || cli.getShapeInstanceIdTo().equals(csi.getId());
    }

    public static boolean intersect(ChartShapeInstance csi, int[] coordsFrom, int[] coordsTo) {
        // Only axis-parallel segments are tested, vertical first and then horizontal, so a
        // diagonal segment always gives false. Bounds are inclusive, so a segment touching an edge
        // intersects.
        if (coordsFrom[0] == coordsTo[0]) {
            int si_x0 = csi.getX();
            int si_y0 = csi.getY();
            int si_x1 = si_x0 + csi.getWidth();
            int si_y1 = si_y0 + csi.getHeight();
            int li_y0 = Math.min(coordsFrom[1], coordsTo[1]);
            int li_y1 = Math.max(coordsFrom[1], coordsTo[1]);
            if (si_x0 <= coordsFrom[0] && coordsFrom[0] <= si_x1 && li_y1 >= si_y0 && si_y1 >= li_y0) {
                return true;
            }
        }
        if (coordsFrom[1] == coordsTo[1]) {
            int si_x0 = csi.getX();
            int si_y0 = csi.getY();
            int si_x1 = si_x0 + csi.getWidth();
            int si_y1 = si_y0 + csi.getHeight();
            int li_x0 = Math.min(coordsFrom[0], coordsTo[0]);
            int li_x1 = Math.max(coordsFrom[0], coordsTo[0]);
            if (si_y0 <= coordsFrom[1] && coordsFrom[1] <= si_y1 && li_x1 >= si_x0 && si_x1 >= li_x0) {
                return true;
            }
        }
        return false;
    }

    public static int[][] calculateLineCoords(ChartLineInstance cli, ChartShapeInstance csi_from, ChartShapeInstance csi_to,
            ShapeType csi_fromType, ShapeType csi_toType) throws Exception {

        try {
            // x1, y1
            int[] coordsFrom = InterimPointsCalculator.calculateAnchorPositionInShape(csi_from,
                    csi_fromType.getAnchorCount(cli.getAnchorFrom()), cli.getAnchorFrom(), cli.getAnchorFromNumber(),
                    csi_fromType.isStartLineAnchorAtCorner());

            // x2, y2
            int[] coordsTo = InterimPointsCalculator.calculateAnchorPositionInShape(csi_to,
                    csi_toType.getAnchorCount(cli.getAnchorTo()), cli.getAnchorTo(), cli.getAnchorToNumber(),
                    csi_toType.isStartLineAnchorAtCorner());

            String s = cli.getExplicitInterimPoints();
            // explizite interim-Punkte haben Vorrang
            if (!Utils.isNotEmptyOrNull(s)) {
                // Berechnung der Zwischen-Punkte
                s = InterimPointsCalculator.calculateInterimPoints(cli, coordsFrom, csi_fromType.getAnchorCount(cli.getAnchorFrom()),
                        csi_fromType.isStartLineAnchorAtCorner(), coordsTo, csi_toType.getAnchorCount(cli.getAnchorTo()),
                        csi_toType.isStartLineAnchorAtCorner());
            }

            // Zwischen-Punkte sind relativ zum Startpunkt
            int[] values = decodeCSV2IntArray(s);
            // An odd number of CSV values drops the last one. For example, start 100/50 with
            // "20,0,20,40" gives the points 120/50 and 120/90 between start and end.
            int[] inter_x = new int[values.length / 2];
            int[] inter_y = new int[values.length / 2];
            for (int i = 0; i < values.length / 2; i++) {
                inter_x[i] = values[2 * i];
                inter_y[i] = values[2 * i + 1];
            }

            // There are two slots beyond the interim points: index 0 holds the start anchor and
            // the last index the end anchor.
            int[][] lineCoords = new int[values.length / 2 + 2][];
            lineCoords[0] = new int[] { coordsFrom[0], coordsFrom[1] };
            lineCoords[lineCoords.length - 1] = new int[] { coordsTo[0], coordsTo[1] };

            for (int i = 0; i < inter_x.length; i++) {
                lineCoords[i + 1] = new int[] { lineCoords[0][0] + inter_x[i], lineCoords[0][1] + inter_y[i] };
            }

            return lineCoords;
        } catch (Throwable t) {
            // Every Throwable, including a NumberFormatException from the CSV values, is rethrown
            // wrapped in a checked Exception.
            throw new Exception(t);
        }

    }

    public static int[] decodeCSV2IntArray(String s) {

        // Null or empty input returns null, not an empty array. Each value must parse as an int,
        // otherwise Integer.valueOf throws NumberFormatException.
        if (s != null && !s.isEmpty()) {

            String[] values = ValueManager.decodeCSV(s);
            int[] result = new int[values.length];

            for (int i = 0; i < values.length; i++) {
                result[i] = Integer.valueOf(values[i]);
            }
            return result;
        } else {
            return null;
        }
    }

    /*
    || DIVERSE HILFSFUNKTIONEN
    */
    /**
     * Projiziert den Punkt x/y auf den Rand des Rechtecks (x1/y1 - x2/y2).
     * Die Kante wird anhand der Lage des Punktes zu den beiden Diagonalen des
     * Rechtecks bestimmt.
     *
     * @return [0] = x, [1] = y
     */
    public static int[] adjustToBorder(int x, int y, int x1, int x2, int y1, int y2) {
        // m = Steigung, b = Achsenabschnitt der beiden Diagonalen des Rechtecks
        double m1, m2, b1, b2;
        int fy1, fy2;
        // For example, a rectangle from 0/0 to 100/50 gives m1 0.5, b1 0, m2 -0.5 and b2 50. The
        // point 50/-10 lies above both diagonals (25 at x 50) and maps to 50/0. The int casts
        // truncate toward zero.
        m1 = (double) (y2 - y1) / (x2 - x1);
        b1 = (double) y2 - m1 * x2;
        m2 = (double) (y1 - y2) / (x2 - x1);
        b2 = (double) y1 - m2 * x2;
        // y-Werte der Diagonalen an der Stelle x
        fy1 = (int) (m1 * x + b1);
        fy2 = (int) (m2 * x + b2);
        // [0] = x, [1] = y
        int[] result = new int[2];
        // oberhalb beider Diagonalen: Kante y1
        if (y < fy1 && y < fy2) {
            result[0] = adjustToBorders(x, x1, x2);
            result[1] = y1;
        }
        // Kante x2
        else if (y < fy1 && y > fy2) {
            result[0] = x2;
            result[1] = adjustToBorders(y, y1, y2);
        }
        // unterhalb beider Diagonalen: Kante y2
        else if (y > fy1 && y > fy2) {
            result[0] = adjustToBorders(x, x1, x2);
            result[1] = y2;
        }
        // Kante x1
        else if (y > fy1 && y < fy2) {
            result[0] = x1;
            result[1] = adjustToBorders(y, y1, y2);
        }
        // Punkt liegt auf einer Diagonalen: Kante y1
        else {
            result[0] = adjustToBorders(x, x1, x2);
            result[1] = y1;
        }
        return result;
    }

    /**
     * Begrenzt den Wert i auf den Bereich zwischen lower und upper.
     * Anmerkung: lower und upper dürfen in beliebiger Reihenfolge übergeben werden.
     */
    public static int adjustToBorders(int i, int lower, int upper) {
        int min = Math.min(lower, upper);
        int max = Math.max(lower, upper);

        if (i < min) {
            return min;
        } else if (i > max) {
            return max;
        } else {
            return i;
        }
    }

    /**
     * Liefert den Punkt auf den Segmenten der Linie (points), der der
     * Koordinate x/y am nächsten liegt, oder null, wenn kein Segment geprüft wird.
     */
    public static int[] adjustToLine(int x, int y, int[][] points) {
        int min_distance = Integer.MAX_VALUE;
        int[] result = null;
        // bei mindestens 4 Punkten werden das erste und das letzte Segment nicht berücksichtigt
        int start = points.length >= 4 ? 1 : 0;
        int end = points.length >= 4 ? points.length - 2 : points.length - 1;
        for (int i = start; i < end; i++) {
            int x1 = points[i][0];
            int y1 = points[i][1];
            int x2 = points[i + 1][0];
            int y2 = points[i + 1][1];
            int[] linePoint;

            // Clamping into the segment's bounding box is exact for axis-parallel segments. For
            // sloped ones, y is recomputed on the line from the clamped x.
            linePoint = new int[] { adjustToBorders(x, x1, x2), adjustToBorders(y, y1, y2) };

            if (x2 != x1 && y1 != y2) {
                double m1 = (double) (y2 - y1) / (x2 - x1);
                double b1 = (double) y2 - m1 * x2;
                linePoint[1] = (int) (m1 * linePoint[0] + b1);
            }
            // Squared distance avoids a square root, and the strict comparison keeps the earliest
            // segment on ties.
            int dist = (linePoint[0] - x) * (linePoint[0] - x) + (linePoint[1] - y) * (linePoint[1] - y);
            if (dist < min_distance) {
                min_distance = dist;
                result = linePoint;
            }
        }
        return result;
    }

    public static List<ChartShapeInstance> findShapesContained(Chart chart, ChartShapeInstance outerShape) {
        List<ChartShapeInstance> result = new ArrayList<ChartShapeInstance>();
        // No instance is skipped, so outerShape is tested against itself as well.
        for (ChartShapeInstance innerShape : chart.getShapeInstances()) {
            if (checkIfShapeIsContained(outerShape, innerShape)) {
                result.add(innerShape);
            }
        }
        return result;
    }

    public static ChartShapeInstance findContainerShape(ShapeRepository repository, Chart chart, ChartShapeInstance innerShape) {

        // A shape whose type manages sub-shapes is its own container. Otherwise the first such
        // shape in chart order that contains it wins. A type missing from the repository counts as
        // not managing.
        ShapeType st = repository.getShapeType(innerShape.getShapeTypeId());
        if (st != null && st.isManagingSubShapes()) {
            return innerShape;
        }

        for (ChartShapeInstance outerShape : chart.getShapeInstances()) {
            st = repository.getShapeType(outerShape.getShapeTypeId());
            if (st != null && st.isManagingSubShapes() && checkIfShapeIsContained(outerShape, innerShape)) {
                return outerShape;
            }
        }

        return null;
    }

    public static boolean checkIfShapeIsContained(ChartShapeInstance outer, ChartShapeInstance inner) {
        // The outer box uses the actual width and height, while the inner one uses plain width and
        // height.
        return checkIfShapeIsInside(outer.getX(), outer.getY(), outer.getActualWidth(), outer.getActualHeight(), inner);
    }

    public static boolean checkIfShapeIsInside(int outerX, int outerY, int outerWidth, int outerHeight, ChartShapeInstance inner) {
        // All comparisons are inclusive, so shared edges still count as inside.
        if (outerX <= inner.getX() && (outerX + outerWidth) >= (inner.getX() + inner.getWidth()) && outerY <= inner.getY() && (outerY + outerHeight) >= (inner.getY() + inner.getHeight())) {
            return true;
        }
        return false;
    }

    public static boolean checkIfShapeIntersect(int outerX, int outerY, int outerWidth, int outerHeight, ChartShapeInstance inner) {
        // Also inclusive, so boxes that only touch along an edge or at a corner count as
        // intersecting.
        if (outerX <= (inner.getX() + inner.getWidth()) && (outerX + outerWidth) >= inner.getX() && outerY <= (inner.getY() + inner.getHeight()) && (outerY + outerHeight) >= inner.getY()) {
            return true;
        }
        return false;
    }

    public static LineType findPreferredLineType(ShapeRepository repository, ChartShapeInstance shapeFrom, ChartShapeInstance shapeTo) {
        // liefert den preferred line type zurück
        ShapeType stFrom = repository.getShapeType(shapeFrom.getShapeTypeId());
        ShapeType stTo = repository.getShapeType(shapeTo.getShapeTypeId());
        // The from-shape's preference wins over the to-shape's. With neither set, the first line
        // type of the repository is used.
        String preferredLineType = stFrom.getPreferredLineType();
        if (preferredLineType == null) {
            preferredLineType = stTo.getPreferredLineType();
        }
        if (preferredLineType == null && Utils.isNotEmptyOrNull(repository.getLineTypes())) {
            return repository.getLineTypes().get(0);
        }
        return repository.getLineType(preferredLineType);
    }

    public static boolean checkAndCorrectArrowTypes(ShapeRepository repository, ChartLineInstance lineInstance) {

        LineType lt = repository.getLineType(lineInstance.getLineTypeId());

        List<ENUMLineArrow> fromArrows = lt.getAllowedFromArrows();
        boolean changed = false;
        // A null or empty list of allowed arrows accepts any arrow; otherwise a disallowed arrow
        // is replaced by the first allowed one. The instance is changed in place, and the result
        // reports whether either end changed.
        if (fromArrows != null && !fromArrows.isEmpty()) {
            if (!fromArrows.contains(lineInstance.getArrowFrom())) {
                lineInstance.setArrowFrom(fromArrows.get(0));
                changed = true;
            }
        }
        List<ENUMLineArrow> toArrows = lt.getAllowedToArrows();
        if (toArrows != null && !toArrows.isEmpty()) {
            if (!toArrows.contains(lineInstance.getArrowTo())) {
                lineInstance.setArrowTo(toArrows.get(0));
                changed = true;
            }
        }

        return changed;

    }

    public static final String getSVGTextAlign(ChartLineInstance cli) {
        // Only a LEFT anchor at the labelled end gives end alignment. Every other anchor gives
        // start, and any other text anchor gives middle. getTextAlign maps the same cases and must
        // stay in step.
        if (cli.getTextAnchor() == ENUMTextAnchor.LINETO) {
            if (cli.getAnchorTo() == ENUMLineAnchor.LEFT) {
                return ENUMTextAnchor.SVGTEXTALIGN_END;
            } else {
                return ENUMTextAnchor.SVGTEXTALIGN_START;
            }
        } else if (cli.getTextAnchor() == ENUMTextAnchor.LINEFROM) {
            if (cli.getAnchorFrom() == ENUMLineAnchor.LEFT) {
                return ENUMTextAnchor.SVGTEXTALIGN_END;
            } else {
                return ENUMTextAnchor.SVGTEXTALIGN_START;
            }
        } else {
            return ENUMTextAnchor.SVGTEXTALIGN_MIDDLE;
        }
    }

    public static final String getTextAlign(ChartLineInstance cli) {
        // Same case mapping as getSVGTextAlign, returning right, left and middle instead.
        if (cli.getTextAnchor() == ENUMTextAnchor.LINETO) {
            if (cli.getAnchorTo() == ENUMLineAnchor.LEFT) {
                return ENUMTextAnchor.TEXTALIGN_RIGHT;
            } else {
                return ENUMTextAnchor.TEXTALIGN_LEFT;
            }
        } else if (cli.getTextAnchor() == ENUMTextAnchor.LINEFROM) {
            if (cli.getAnchorFrom() == ENUMLineAnchor.LEFT) {
                return ENUMTextAnchor.TEXTALIGN_RIGHT;
            } else {
                return ENUMTextAnchor.TEXTALIGN_LEFT;
            }
        } else {
            return ENUMTextAnchor.TEXTALIGN_MIDDLE;
        }
    }

}
