/*
 * Renders one chart shape instance as an SVG fragment, in layers: an optional background (a
 * colored rectangle and/or an image), then the shape type's parsed draw commands, then the
 * instance's default text. Each step appends to one shared StringBuffer and reports whether it
 * counts as drawn. Only when all three report false is a plain white box with a black border
 * drawn, after which the text is tried again. Templates are filled by replacing their @…@ tokens,
 * with coordinates shifted by the export offsets when compensateOffset is set. Most failures are
 * logged at info level and swallowed.
 */
package org.daltenia.ccaddons.diagram.svg;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.ShapeType;
import org.daltenia.ccaddons.diagram.dc.CommandParser;
import org.daltenia.ccaddons.diagram.dc.IDrawCommand;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.util.log.CLog;
import org.daltenia.util.log.CLogConstants;
import org.daltenia.util.valuemgmt.ValueManager;

public class DefaultShapeSVGRenderer implements IShapeSVGRenderer {

    /**
     * DEFAULT is the fallback box, COLORED the background-color box with a fill and border width,
     * and IMAGE the background image, whose href becomes a file URL or a data URI.
     */
    static final String SVG_SHAPE_DEFAULT = "<rect x=\"@x@\" y=\"@y@\"  width=\"@w@\" height=\"@h@\" style=\"fill:rgb(255,255,255);stroke-width:2;stroke:rgb(0,0,0)\"/>\n";
    static final String SVG_SHAPE_COLORED = "<rect x=\"@x@\" y=\"@y@\"  width=\"@w@\" height=\"@h@\" style=\"fill:@f@;stroke-width:@b@;stroke:rgb(0,0,0)\"/>\n";
    static final String SVG_IMAGE_DEFAULT = "<image x=\"@x@\" y=\"@y@\" height=\"@h@\" width=\"@w@\" xlink:href=\"@f@\"/>\n";

    @Override
    public String renderSVGFragment(SVGExportMode mode, ChartShapeInstance csi, ShapeType st, SVGExportProperties exportProperties) {
        StringBuffer sb = new StringBuffer();
        // Parsing sits outside any try block, so a parser exception leaves this method; createSVG
        // in SVGExport catches it and logs it.
        List<IDrawCommand> commands = new CommandParser().parseDrawCommands(csi, st.getDrawCommands());

        // The background goes first because later SVG elements paint over earlier ones, so
        // commands and text stay visible on top of it.
        boolean backgroundDrawn = appendBackground(sb, mode, csi, st.getBackgroundImage(), st.getBorder(), st.getBackgroundColor(), exportProperties);

        boolean commandsDrawn = appendDrawCommands(sb, commands, mode, csi, exportProperties);

        // Text is appended whatever happened before, so a shape with no background and no commands
        // still gets its text and no box.
        boolean textDrawn = appendDefaultChartShapeInstanceText(sb, csi, exportProperties);

        // textDrawn is false only when the text step throws.
        boolean somethingDrawn = backgroundDrawn || commandsDrawn || textDrawn;

        // The fallback runs only when every step returned false, for example no background
        // attributes, no commands, and a text step that threw; it then draws the box and tries the
        // text again.
        if (!somethingDrawn) {
            appendDefaultChartShapeInstance(sb, csi, exportProperties);
        }
        return sb.toString();
    }

    protected boolean appendBackground(StringBuffer sb, SVGExportMode mode, ChartShapeInstance csi, String bgImage, String border, String color,
            SVGExportProperties exportProperties) {

        try {
            // When only border is set, neither block below runs, yet true is still returned, which
            // suppresses the fallback box.
            if (bgImage == null && border == null && color == null) {
                return false;
            }

            if (color != null) {
                String frag = SVG_SHAPE_COLORED;
                // With compensateOffset on, the offsets computed by SVGExport are subtracted:
                // x=120 with x_offset=99 gives x="21".
                if (exportProperties.compensateOffset) {
                    frag = frag.replace("@x@", "" + (csi.getX() - exportProperties.x_offset));
                    frag = frag.replace("@y@", "" + (csi.getY() - exportProperties.y_offset));
                } else {
                    frag = frag.replace("@x@", "" + csi.getX());
                    frag = frag.replace("@y@", "" + csi.getY());
                }
                frag = frag.replace("@w@", "" + csi.getWidth());
                frag = frag.replace("@h@", "" + csi.getHeight());
                frag = frag.replace("@f@", color != null ? color : "rgb(255,255,255)");
                // The stroke width is always 0 here; the border attribute only decides whether a
                // background counts as present.
                frag = frag.replace("@b@", "0");
                sb.append(frag);
            }

            if (bgImage != null) {
                String image = createImageFileName(bgImage, mode);
                String frag = SVG_IMAGE_DEFAULT;
                if (exportProperties.compensateOffset) {
                    frag = frag.replace("@x@", "" + (csi.getX() - exportProperties.x_offset));
                    frag = frag.replace("@y@", "" + (csi.getY() - exportProperties.y_offset));
                } else {
                    frag = frag.replace("@x@", "" + csi.getX());
                    frag = frag.replace("@y@", "" + csi.getY());
                }
                frag = frag.replace("@w@", "" + csi.getWidth());
                frag = frag.replace("@h@", "" + csi.getHeight());
                // SERVER mode references the file by URL, which the PNG transcoder loads as an
                // external resource; every other mode embeds the bytes.
                if (mode == SVGExportMode.SERVER) {
                    frag = frag.replace("@f@", image);
                } else {
                    // find type
                    String filetype = image.substring(image.lastIndexOf('.') + 1);
                    // read the image file and embed it as base64 data URI
                    Path p = Paths.get(image);
                    // Math.toIntExact throws ArithmeticException for files over Integer.MAX_VALUE
                    // bytes; the catch below turns that into false.
                    byte[] imageBytes = new byte[Math.toIntExact(Files.size(p))];

                    FileInputStream fis = new FileInputStream(p.toFile());
                    fis.read(imageBytes);
                    fis.close();
                    // The MIME subtype is the file extension of the path, e.g. "png" gives
                    // image/png. "svg" needs the "+xml" suffix to form image/svg+xml.
                    if (filetype.equalsIgnoreCase("svg")) {
                        filetype += "+xml";
                    }
                    String prefix = "data:image/" + filetype + ";base64,";
                    frag = frag.replace("@f@", prefix + Base64.getEncoder().encodeToString(imageBytes));
                }
                sb.append(frag);
            }

            return true;
        } catch (Throwable t) {
            CLog.L.log(CLogConstants.LL_INF, "", t);
            return false;
        }
    }

    protected boolean appendDrawCommands(StringBuffer sb, List<IDrawCommand> commands, SVGExportMode mode, ChartShapeInstance csi,
            SVGExportProperties exportProperties) {
        // A null or empty list counts as not drawn, so it cannot suppress the fallback.
        if (commands == null || commands.isEmpty()) {
            return false;
        }
        for (IDrawCommand command : commands) {
            // Each command is isolated: one that throws is logged and the rest still render; true
            // is returned even if every command failed.
            try {
                command.render2SVG(mode, sb, exportProperties);
            } catch (Throwable t) {
                CLog.L.log(CLogConstants.LL_INF, "", t);
            }
        }
        return true;
    }

    /**
     * Used only as the fallback: a white rectangle with stroke width 2, followed by another
     * attempt at the default text.
     */
    protected void appendDefaultChartShapeInstance(StringBuffer sb, ChartShapeInstance csi, SVGExportProperties exportProperties) {
        try {
            String frag = SVG_SHAPE_DEFAULT;
            if (exportProperties.compensateOffset) {
                frag = frag.replace("@x@", "" + (csi.getX() - exportProperties.x_offset));
                frag = frag.replace("@y@", "" + (csi.getY() - exportProperties.y_offset));
            } else {
                frag = frag.replace("@x@", "" + csi.getX());
                frag = frag.replace("@y@", "" + csi.getY());
            }
            frag = frag.replace("@w@", "" + csi.getWidth());
            frag = frag.replace("@h@", "" + csi.getHeight());
            sb.append(frag);
            // The result is ignored; a box without text is still a usable fallback.
            appendDefaultChartShapeInstanceText(sb, csi, exportProperties);
        } catch (Throwable t) {
            CLog.L.log(CLogConstants.LL_INF, "", t);
        }
    }

    /**
     * Returns true when the text fragment is appended and false when it throws.
     */
    protected boolean appendDefaultChartShapeInstanceText(StringBuffer sb, ChartShapeInstance csi, SVGExportProperties exportProperties) {
        try {
            sb.append(SVGUtils.createDefaultTextFragment(csi, exportProperties));
            return true;
        } catch (Throwable t) {
            CLog.L.log(CLogConstants.LL_INF, "", t);
            return false;
        }
    }

    /**
     * Resolves a web-application path through the servlet context from HttpSessionAccess and makes
     * it a valid file name; modes other than SERVER and CLIENT return the name unchanged.
     */
    private String createImageFileName(String baseName, SVGExportMode mode) {
        String image = baseName;
        if (mode == SVGExportMode.SERVER) {
            image = HttpSessionAccess.getServletContext().getRealPath(image);
            image = ValueManager.encodeIntoValidFileName(image, false);
            image = "file:///" + image;
        } else if (mode == SVGExportMode.CLIENT) {
            image = HttpSessionAccess.getServletContext().getRealPath(image);
            image = ValueManager.encodeIntoValidFileName(image, false);
        }
        return image;
    }

}
