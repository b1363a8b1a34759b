/*
 * Enumerates where a label sits relative to a chart shape (nine positions around or inside the
 * shape box and three along a line) and turns each position into layout data. For HTML-style
 * editing it yields alignment words, default offsets and a "x;y;w;h;z" bounds string built from
 * getTextCoords plus the instance's relative offsets. For SVG it yields a text-anchor value and a
 * point adjusted for the baseline. Only MIDDLECENTER counts as internal text laid over the whole
 * shape, and the line anchors fall into the default branch of every switch.
 */
package org.daltenia.ccaddons.diagram;

import org.daltenia.ccaddons.diagram.util.Utils;

public enum ENUMTextAnchor {
    TOPLEFT, TOPCENTER, TOPRIGHT, MIDDLELEFT, MIDDLECENTER, MIDDLERIGHT, BOTTOMLEFT, BOTTOMCENTER, BOTTOMRIGHT, LINEFROM, LINECENTER, LINETO;

    /**
     * Values for the SVG text-anchor attribute, handed out by getSVGTextAnchor.
     */
    static public String SVGTEXTALIGN_START = "start";
    static public String SVGTEXTALIGN_END = "end";
    static public String SVGTEXTALIGN_MIDDLE = "middle";

    /**
     * Horizontal alignment words; getAlign returns the same strings as literals rather than
     * through these fields.
     */
    static public String TEXTALIGN_LEFT = "left";
    static public String TEXTALIGN_RIGHT = "right";
    static public String TEXTALIGN_MIDDLE = "center";

    /**
     * This and getShapeTextAnchors build a new array on each call, so a caller may reorder or
     * overwrite it without affecting other callers.
     */
    static public final ENUMTextAnchor[] getLineTextAnchors() {
        ENUMTextAnchor[] result = new ENUMTextAnchor[] { LINEFROM, LINECENTER, LINETO };
        return result;
    }

    static public final ENUMTextAnchor[] getShapeTextAnchors() {
        ENUMTextAnchor[] result = new ENUMTextAnchor[] { TOPLEFT, TOPCENTER, TOPRIGHT, MIDDLELEFT, MIDDLECENTER, MIDDLERIGHT, BOTTOMLEFT, BOTTOMCENTER, BOTTOMRIGHT };
        return result;
    }

    /**
     * Text left of the shape gets right alignment because getTextCoords ends its box at the
     * shape's left edge (x - textWidth), so the text hugs the shape; right-side anchors mirror
     * this, and centre, middle and line anchors get center.
     */
    public String getAlign() {
        switch (this) {
            case TOPLEFT:
            case MIDDLELEFT:
            case BOTTOMLEFT:
                return "right";
            case TOPRIGHT:
            case MIDDLERIGHT:
            case BOTTOMRIGHT:
                return "left";
            default:
                return "center";
        }

    }

    /**
     * Vertical counterpart of getAlign: a top anchor's box ends at the shape's top edge (y -
     * textHeight), so its text is bottom-aligned against the shape, while bottom anchors start at
     * the bottom edge and align to top.
     */
    public String getValign() {
        switch (this) {
            case TOPLEFT:
            case TOPRIGHT:
            case TOPCENTER:
                return "bottom";
            case BOTTOMLEFT:
            case BOTTOMRIGHT:
            case BOTTOMCENTER:
                return "top";
            default:
                return "middle";
        }
    }

    /**
     * Default horizontal nudge of 5 units away from the shape: negative for left anchors, positive
     * for right anchors, none for the rest.
     */
    public int getTextRelXDefault() {
        switch (this) {
            case TOPLEFT:
            case MIDDLELEFT:
            case BOTTOMLEFT:
                return -5;
            case TOPRIGHT:
            case MIDDLERIGHT:
            case BOTTOMRIGHT:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Default vertical nudge: -5 moves top-row text up, the middle row stays at 0, and the bottom
     * row plus every line anchor in the default branch get +5.
     */
    public int getTextRelYDefault() {
        switch (this) {
            case TOPLEFT:
            case TOPRIGHT:
            case TOPCENTER:
                return -5;
            case MIDDLELEFT:
            case MIDDLERIGHT:
            case MIDDLECENTER:
                return 0;
            default:
                return 5;
        }

    }

    /**
     * Bounds for the edit box; the instance's external text size is passed through, so width and
     * height appear in the result (see getBounds).
     */
    public String getBoundsForEdit(ChartShapeInstance csi, int z) {
        return getBounds(csi.getX(), csi.getY(), csi.getExternTextWidth(), csi.getExternTextHeight(), csi.getWidth(), csi.getHeight(), csi.getTextRelX(), csi.getTextRelY(), z);
    }

    public String getBoundsForText(ChartShapeInstance csi, int z) {
        switch (this) {
            case TOPLEFT:
            case MIDDLELEFT:
            case BOTTOMLEFT:
            case TOPRIGHT:
            case MIDDLERIGHT:
            case BOTTOMRIGHT:
            case TOPCENTER:
            case BOTTOMCENTER:

                // Same position as getBounds, but width and height are passed as 0 so toBounds
                // writes "undefined" for both. Example: a shape at (100,50) of 80x60 with 40x20
                // text under TOPCENTER gives x = 100 + (80-40)/2 = 120 and y = 50 - 20 = 30, and
                // the relative offsets are then added.
                int[] textCoords = getTextCoords(csi.getX(), csi.getY(), csi.getExternTextWidth(), csi.getExternTextHeight(), csi.getWidth(), csi.getHeight());
                return toBounds(textCoords[0] + csi.getTextRelX(), textCoords[1] + csi.getTextRelY(), 0, 0, z);

            case MIDDLECENTER:
            default:
                // Internal text and line anchors cover the whole shape: origin 0;0 and 100% of
                // width and height, keeping only z.
                return "0;0;100%;100%;" + z;
        }
    }

    public int[] getTextCoords(ChartShapeInstance csi) {
        return getTextCoords(csi.getX(), csi.getY(), csi.getExternTextWidth(), csi.getExternTextHeight(), csi.getWidth(), csi.getHeight());
    }

    public String getBounds(int[] coords, int textWidth, int textHeight, int z) {
        return toBounds(coords[0], coords[1], textWidth, textHeight, z);
    }

    public String getBounds(int x, int y, int textWidth, int textHeight, int shapeWidth, int shapeHeight, int x_rel, int y_rel, int z) {
        switch (this) {
            case TOPLEFT:
            case MIDDLELEFT:
            case BOTTOMLEFT:
            case TOPRIGHT:
            case MIDDLERIGHT:
            case BOTTOMRIGHT:
            case TOPCENTER:
            case BOTTOMCENTER:

                int[] textCoords = getTextCoords(x, y, textWidth, textHeight, shapeWidth, shapeHeight);
                // The relative offsets are added after the anchor position, so they shift the box
                // from its anchored spot rather than from the shape origin.
                return toBounds(textCoords[0] + x_rel, textCoords[1] + y_rel, textWidth, textHeight, z);

            case MIDDLECENTER:
            default:
                return "0;0;100%;100%;" + z;
        }
    }

    /**
     * Returns the top-left corner of the text box in the same space as x and y; the parameter
     * order (text size before shape size) differs from getTextCoordsSVG. Middle rows centre with
     * integer division, e.g. shape height 60 and text height 25 give y + 17.
     */
    private int[] getTextCoords(int x, int y, int textWidth, int textHeight, int shapeWidth, int shapeHeight) {
        switch (this) {
            case TOPLEFT:
                return new int[] { x - textWidth, y - textHeight };
            case MIDDLELEFT:
                return new int[] { x - textWidth, y + (shapeHeight - textHeight) / 2 };
            case BOTTOMLEFT:
                return new int[] { x - textWidth, y + shapeHeight };
            case TOPRIGHT:
                return new int[] { x + shapeWidth, y - textHeight };
            case MIDDLERIGHT:
                return new int[] { x + shapeWidth, y + (shapeHeight - textHeight) / 2 };
            case BOTTOMRIGHT:
                return new int[] { x + shapeWidth, y + shapeHeight };
            case TOPCENTER:
                return new int[] { x + (shapeWidth - textWidth) / 2, y - textHeight };
            case BOTTOMCENTER:
                return new int[] { x + (shapeWidth - textWidth) / 2, y + shapeHeight };

            case MIDDLECENTER:
            default:
                // MIDDLECENTER and the line anchors get 0,0, matching the relative "0;0;100%;100%"
                // bounds used for them.
                return new int[] { 0, 0 };
        }
    }

    /**
     * Only MIDDLECENTER is internal, so the three line anchors count as external.
     */
    public boolean isTextIntern() {
        return this.equals(MIDDLECENTER);
    }

    public boolean isTextExtern() {
        return !isTextIntern();
    }

    /**
     * Builds "x;y;w;h;z", where a width or height of zero or less becomes the word "undefined",
     * e.g. (120,30,0,0,3) gives "120;30;undefined;undefined;3".
     */
    private String toBounds(int x, int y, int w, int h, int z) {
        String result = x + ";" + y + ";";
        result += (w <= 0) ? "undefined;" : Utils.EMPTYSTRING + w + ";";
        result += (h <= 0) ? "undefined;" : Utils.EMPTYSTRING + h + ";";
        result += Utils.EMPTYSTRING + z;
        return result;
    }

    public int[] getTextCoordsSVG(ChartShapeInstance csi, int fontSize) {
        return compensateBaseLinePosition(getTextCoordsSVG(csi.getX(), csi.getY(), csi.getWidth(), csi.getHeight(), csi.getExternTextWidth(), csi.getExternTextHeight()), fontSize);
    }

    /**
     * Unlike getTextCoords, left anchors keep x at the shape's left edge instead of subtracting
     * the text width, because getSVGTextAnchor gives them "end" and SVG then lays the text
     * leftwards from that point; centre anchors use the shape midpoint with "middle". Shape size
     * comes before text size here.
     */
    private int[] getTextCoordsSVG(int x, int y, int shapeWidth, int shapeHeight, int textWidth, int textHeight) {
        switch (this) {
            case TOPLEFT:
                return new int[] { x, y - textHeight };
            case MIDDLELEFT:
                return new int[] { x, y + (shapeHeight - textHeight) / 2 };
            case BOTTOMLEFT:
                return new int[] { x, y + shapeHeight };
            case TOPRIGHT:
                return new int[] { x + shapeWidth, y - textHeight };
            case MIDDLERIGHT:
                return new int[] { x + shapeWidth, y + (shapeHeight - textHeight) / 2 };
            case BOTTOMRIGHT:
                return new int[] { x + shapeWidth, y + shapeHeight };
            case TOPCENTER:
                return new int[] { x + shapeWidth / 2, y - textHeight };
            case MIDDLECENTER:
                // MIDDLECENTER gets a real point here, the shape centre, e.g. (100,50) with 80x60
                // gives (140,80).
                return new int[] { x + shapeWidth / 2, y + shapeHeight / 2 };
            case BOTTOMCENTER:
                return new int[] { x + shapeWidth / 2, y + shapeHeight };

            default:
                return new int[] { 0, 0 };
        }
    }

    public String getSVGTextAnchor() {
        switch (this) {
            case TOPLEFT:
            case MIDDLELEFT:
            case BOTTOMLEFT:
                return SVGTEXTALIGN_END;
            case TOPRIGHT:
            case MIDDLERIGHT:
            case BOTTOMRIGHT:
                return SVGTEXTALIGN_START;
            default:
                return SVGTEXTALIGN_MIDDLE;
        }
    }

    /**
     * SVG places text by its baseline, so adding fontSize moves the baseline down until the glyph
     * tops sit near the computed y, e.g. y 30 with font size 12 becomes 42; MIDDLECENTER keeps the
     * shape centre unchanged. A new array is returned in both branches.
     */
    private int[] compensateBaseLinePosition(int[] textCoords, int fontSize) {
        switch (this) {
            case MIDDLECENTER:
                return new int[] { textCoords[0], textCoords[1] };
            default:
                return new int[] { textCoords[0], textCoords[1] + fontSize };
        }
    }
}
