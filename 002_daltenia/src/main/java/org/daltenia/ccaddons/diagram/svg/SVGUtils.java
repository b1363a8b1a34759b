/*
 * Turns chart-shape text into SVG <text> elements, one per wrapped line. createDefaultTextFragment
 * takes the start point from the shape's text anchor plus its relative text offsets, and the
 * wrapping box from getTextDimension. createTextLines then breaks the text into a TextBlock that
 * fits that box. renderTextBlock emits one filled template per line, stepping y down by the line
 * height. The same font, either from the export properties or DEFAULTFONT, is used both to measure
 * the lines and to write the font attributes.
 */
package org.daltenia.ccaddons.diagram.svg;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.util.Utils;
import org.daltenia.util.valuemgmt.ValueManager;

public class SVGUtils {

    /**
     * Placeholder that replaceFont swaps for font-family, font-size and font-weight attributes, or
     * deletes when no font is given.
     */
    public static final String FONT = "@font@";
    /**
     * Template filled per line by createSingleTextFragment; every placeholder is replaced with
     * plain string replacement, so a caller-supplied frag must use the same markers.
     */
    public static final String SVG_TEXT_DEFAULT = "<text  x=\"@x@\" y=\"@y@\" text-anchor=\"@textAnchor@\" @font@>@text@</text>\n";
    /**
     * Fallback when the export properties carry no font; it also supplies the font size passed to
     * the anchor coordinate calculation.
     */
    public static final Font DEFAULTFONT = new Font("Segoe UI", Font.PLAIN, 12);

    /**
     * Result of createTextLines: the wrapped lines that fit the box, their total height (line
     * count times lineHeight) and the font they were measured with.
     */
    public static class TextBlock {

        private List<String> i_lines;
        private int i_textHeight;
        private int i_lineHeight;
        private Font i_font;

        public TextBlock(List<String> lines, int textHeight, int lineHeight, Font font) {
            i_lines = lines;
            i_textHeight = textHeight;
            i_lineHeight = lineHeight;
            i_font = font;
        }

        public List<String> getLines() {
            return i_lines;
        }

        public int getTextHeight() {
            return i_textHeight;
        }

        public int getLineHeight() {
            return i_lineHeight;
        }

        public Font getFont() {
            return i_font;
        }

    }

    /**
     * Yields Utils.EMPTYSTRING for null or empty text; vertical centering is switched on exactly
     * when the anchor places text inside the shape.
     */
    public static String createDefaultTextFragment(ChartShapeInstance csi, SVGExportProperties exportProperties) {
        if (csi.getText() != null && csi.getText().length() > 0) {
            int[] textCoords = csi.getTextAnchor().getTextCoordsSVG(csi,
                    exportProperties.font != null ? exportProperties.font.getSize() : DEFAULTFONT.getSize());
            textCoords = shiftByRel(textCoords, csi);
            int[] dim = getTextDimension(csi);
            return renderExternText(SVG_TEXT_DEFAULT, textCoords, dim,
                    csi.getTextAnchor().getSVGTextAnchor(), csi.getText(), exportProperties, csi.getTextAnchor().isTextIntern());
        }
        return Utils.EMPTYSTRING;
    }

    /**
     * Same path as above, but renders the given text instead of the shape's own; the position and
     * wrapping box still come from the shape.
     */
    public static String createDefaultTextFragment(ChartShapeInstance csi, SVGExportProperties exportProperties, String text) {
        if (text != null && text.length() > 0) {
            int[] textCoords = csi.getTextAnchor().getTextCoordsSVG(csi,
                    exportProperties.font != null ? exportProperties.font.getSize() : DEFAULTFONT.getSize());
            textCoords = shiftByRel(textCoords, csi);
            int[] dim = getTextDimension(csi);
            return renderExternText(SVG_TEXT_DEFAULT, textCoords, dim,
                    csi.getTextAnchor().getSVGTextAnchor(), text, exportProperties, csi.getTextAnchor().isTextIntern());
        }
        return Utils.EMPTYSTRING;
    }

    /**
     * Skips the anchor lookup and relative shift: x/y are used as given, and width/height only
     * limit wrapping.
     */
    public static String createTextFragment(String frag, int x, int y, int width, int height, String svgTextAnchor,
            String text, SVGExportProperties exportProperties, boolean vCentered) {
        return renderExternText(frag, new int[] { x, y }, new int[] { width, height }, svgTextAnchor, text, exportProperties,
                vCentered);
    }

    public static String replaceFont(String frag, Font font) {
        if (font != null) {
            return frag.replace(FONT,
                    "font-family=\"" + font.getName() + "\" font-size=\"" + font.getSize() + "\" font-weight=\""
                            + (font.isBold() ? "bold" : "normal") + "\"");
        } else {
            return frag.replace(FONT, Utils.EMPTYSTRING);
        }
    }

    public static int[] shiftByRel(int[] textCoords, ChartShapeInstance csi) {
        return new int[] { textCoords[0] + csi.getTextRelX(), textCoords[1] + csi.getTextRelY() };
    }

    /**
     * Integer.MAX_VALUE marks an unbounded axis. Extern text with a non-positive width or height
     * keeps it, so only line breaks (or an enormous width) split the text.
     */
    public static int[] getTextDimension(ChartShapeInstance csi) {
        int width = Integer.MAX_VALUE;
        int height = Integer.MAX_VALUE;
        if (csi.getTextAnchor().isTextIntern()) {
            width = csi.getWidth();
            height = csi.getHeight();
        } else {
            if (csi.getExternTextWidth() > 0) {
                width = csi.getExternTextWidth();
            }
            if (csi.getExternTextHeight() > 0) {
                height = csi.getExternTextHeight();
            }
        }
        return new int[] { width, height };
    }

    private static String renderExternText(String frag, int[] pos, int[] dim, String textAnchor, String text,
            SVGExportProperties exportProperties, boolean vCentered) {
        return renderTextBlock(frag, pos, textAnchor, createTextLines(dim, text, exportProperties), exportProperties, vCentered);
    }

    public static String renderTextBlock(String frag, int[] pos, String textAnchor, TextBlock textblock,
            SVGExportProperties exportProperties, boolean vCentered) {

        // Shifts the block up so it is centred on pos[1]. Example: lineHeight 16 and three lines
        // (textHeight 48) give dy = (16 - 48) / 2 = -16, so the lines sit at y-16, y and y+16.
        int dy = vCentered ? (textblock.getLineHeight() - textblock.getTextHeight()) / 2 : 0;

        StringBuffer result = new StringBuffer();
        for (String s : textblock.getLines()) {
            // With compensateOffset the export offsets are subtracted, moving the text into the
            // exported image's coordinate space.
            if (exportProperties.compensateOffset) {
                result.append(createSingleTextFragment(frag, pos[0] - exportProperties.x_offset, pos[1] + dy - exportProperties.y_offset,
                        textAnchor, s, textblock.getFont()));
            } else {
                result.append(createSingleTextFragment(frag, pos[0], pos[1] + dy, textAnchor, s, textblock.getFont()));
            }
            dy += textblock.getLineHeight();
        }
        return result.toString();
    }

    public static TextBlock createTextLines(int[] dim, String text, SVGExportProperties exportProperties) {

        // Identity transform, no antialiasing and no fractional metrics, so the measured widths
        // depend only on the font and not on a display.
        FontRenderContext frc = new FontRenderContext(null, false, false);
        Map<AttributedCharacterIterator.Attribute, Object> attrMap = new HashMap<>();

        // set font attr...
        Font font = exportProperties.font;
        if (font == null) font = DEFAULTFONT;
        attrMap.put(TextAttribute.FONT, font);

        List<String> lines = new ArrayList<String>();

        // The height is measured once over the whole text and truncated to int; every line then
        // advances by this same amount.
        int lineHeight = (int) font.getLineMetrics(text, frc).getHeight();
        int totalHeight = 0;

        // StringTokenizer returns no empty tokens, so blank lines between paragraphs are dropped.
        StringTokenizer st = new StringTokenizer(text, "\n");
        // Strict bound: with dim[1] = 48 and lineHeight 16, only two lines fit (0+16 and 16+16 are
        // below 48, but 32+16 is not). Any further text is dropped silently.
        while (st.hasMoreTokens() && totalHeight + lineHeight < dim[1]) {

            // create AttributedCharacterIterator for measurement
            String subText = st.nextToken();
            AttributedCharacterIterator aci = new AttributedString(subText, attrMap).getIterator();

            // Create a new LineBreakMeasurer from the text
            LineBreakMeasurer measurer = new LineBreakMeasurer(aci, frc);

            float wrappingWidth = dim[0];

            // Wrap the paragraph into lines that fit the available width and height
            while (measurer.getPosition() < subText.length() && totalHeight + lineHeight < dim[1]) {
                // nextOffset finds the line end without moving the measurer; nextLayout below then
                // advances to that same offset, so the next line starts where this one ended.
                lines.add(subText.substring(measurer.getPosition(), measurer.nextOffset(wrappingWidth)));
                measurer.nextLayout(wrappingWidth);
                totalHeight += lineHeight;
            }

        }

        return new TextBlock(lines, totalHeight, lineHeight, font);
    }

    private static String createSingleTextFragment(String frag, int x, int y, String textAnchor, String text, Font font) {
        frag = frag.replace("@x@", "" + x);
        frag = frag.replace("@y@", "" + y);
        // Trimming removes the spaces that LineBreakMeasurer leaves at line ends before the text
        // is XML-encoded.
        frag = frag.replace("@text@", ValueManager.encodeIntoValidXMLString(text.trim()));
        frag = frag.replace("@textAnchor@", textAnchor);
        // The font goes in last, so a null font still clears the @font@ marker rather than leaving
        // it in the output.
        return replaceFont(frag, font);
    }

}
