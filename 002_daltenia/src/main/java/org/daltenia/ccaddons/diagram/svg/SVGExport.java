/*
 * Builds a complete SVG document for a chart. When compensateOffset is set, the constructor first
 * writes x and y offsets (the minimum coordinates minus one) into the shared SVGExportProperties.
 * It then sizes the canvas from the farthest shape, line and text extents, less those offsets. The
 * renderers read the offsets back, so they must be set before createSVG runs. createSVG draws all
 * lines and then all shapes, so shapes cover lines. It renders each shape with the default
 * renderer or with a class named by its shape type, and can pass each fragment through a
 * decorator. Most per-element failures are logged and that element is left empty.
 */
package org.daltenia.ccaddons.diagram.svg;

import java.awt.Dimension;

import org.daltenia.ccaddons.diagram.Chart;
import org.daltenia.ccaddons.diagram.ChartLineInstance;
import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.LineType;
import org.daltenia.ccaddons.diagram.ShapeRepository;
import org.daltenia.ccaddons.diagram.ShapeType;
import org.daltenia.ccaddons.diagram.util.InterimPointsCalculator;
import org.daltenia.ccaddons.diagram.util.Utils;
import org.daltenia.jsfserver.managedbean.HotDeployManager;
import org.daltenia.util.log.CLog;
import org.daltenia.util.log.CLogConstants;
import org.daltenia.util.valuemgmt.ValueManager;

public class SVGExport {

    static final String SVG_SHAPE_DEFAULT = "<rect x=\"@x@\" y=\"@y@\"  width=\"@w@\" height=\"@h@\" style=\"fill:rgb(255,255,255);stroke-width:2;stroke:rgb(0,0,0)\"/>\n";
    static final String SVG_LINE_DEFAULT = "<line x1=\"@x1@\" y1=\"@y1@\" x2=\"@x2@\" y2=\"@y2@\" style=\"stroke:rgb(0,0,0);stroke-width:1\"/>\n";

    ShapeRepository m_repository;
    Chart m_chart;
    /**
     * The caller's object is shared with the renderers, and the constructor overwrites its
     * x_offset and y_offset.
     */
    SVGExportProperties m_exportProperties;
    Dimension m_dimension;
    /**
     * Optional; when present it adds a preamble and wraps every line and shape fragment.
     */
    ISVGDecorator m_svgDecorator;

    public SVGExport(ShapeRepository repository, Chart chart, SVGExportProperties exportProperties) {
        this(repository, chart, exportProperties, null);
    }

    public SVGExport(ShapeRepository repository, Chart chart, SVGExportProperties exportProperties, ISVGDecorator attributeExtender) {
        m_repository = repository;
        m_chart = chart;
        m_svgDecorator = attributeExtender;
        m_exportProperties = exportProperties;
        // Offsets must exist before the dimension is reduced below and before any renderer reads
        // them.
        if (m_exportProperties.compensateOffset) {
            calculateOffsets();
        }
        m_dimension = findSVGWidthHeight();
        // Worked example: items spanning x 100 to 500 give x_offset 99 and width 501, which
        // becomes 402. Because this runs after the 50-pixel minimum, the result can fall below 50.
        if (m_exportProperties.compensateOffset) {
            m_dimension.width = m_dimension.width - m_exportProperties.x_offset;
            m_dimension.height = m_dimension.height - m_exportProperties.y_offset;
        }
    }

    public Dimension getDimension() {
        return m_dimension;
    }

    public String createSVGHTML(SVGExportMode mode) {
        String svg = createSVG(mode);
        // Wraps the SVG in a minimal HTML page so a browser can show it directly.
        return " <!DOCTYPE html><html><body>\n" + svg + "</body></html>";
    }

    public String createSVG(SVGExportMode mode) {
        StringBuffer sb = new StringBuffer();
        // The xlink namespace is declared because background images use xlink:href.
        sb.append("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"" + m_dimension.width + "\" height=\""
                + m_dimension.height + "\">\n");

        if (m_svgDecorator != null) {
            // The preamble goes right after the opening tag, before any line or shape element.
            sb.append(m_svgDecorator.generatePreampel(m_repository, m_chart));
        }

        DefaultLineSVGRenderer lineRenderer = new DefaultLineSVGRenderer();
        //
        // render lines before shapes so that the lines will be behind the shapes
        //
        for (ChartLineInstance cli : m_chart.getLineInstances()) {
            // The empty default means a failing line renderer still hands the decorator an empty
            // fragment rather than skipping it.
            String clisvg = Utils.EMPTYSTRING;
            // The lookup is outside the try block, and a null type is passed on to the renderer as
            // it is.
            LineType lt = m_repository.getLineType(cli.getLineTypeId());
            try {
                clisvg = lineRenderer.renderSVGFragment(cli, lt, m_chart, m_repository, m_exportProperties);
            } catch (Throwable t) {
                CLog.L.log(CLogConstants.LL_INF, "createSVG", t);
            }
            if (m_svgDecorator != null) {
                sb.append(m_svgDecorator.decorateLineSVG(clisvg, m_repository, m_chart, cli));
            } else {
                sb.append(clisvg);
            }
        }
        for (ChartShapeInstance csi : m_chart.getShapeInstances()) {
            StringBuffer csisb = new StringBuffer();

            // A shape whose type is not found produces an empty fragment, but the decorator is
            // still called for it.
            ShapeType st = m_repository.getShapeType(csi.getShapeTypeId());
            if ( st != null)
            {
                if (st.getClassNameSVGRenderer() == null) {
                    // default rendering with potential decoration
                    IShapeSVGRenderer r = new DefaultShapeSVGRenderer();
                    try {
                        String frag = r.renderSVGFragment(mode, csi, st, m_exportProperties);
                        // An empty result from the default renderer falls back to the simple box
                        // drawn by appendChartShapeInstance.
                        if (Utils.isNotEmptyOrNull(frag)) {
                            csisb.append(frag);
                        } else {
                            appendChartShapeInstance(csisb, csi);
                        }
                    } catch (Throwable t) {
                        CLog.L.log(CLogConstants.LL_INF, "createSVG", t);
                    }
                } else {
                    // custom rendering by SVG renderer
                    appendChartShapeInstanceViaSVGRenderer(mode, csisb, csi, st);
                }
            }
            
            if (m_svgDecorator != null) {
                sb.append(m_svgDecorator.decorateShapeSVG(csisb.toString(), m_repository, m_chart, csi));
            } else {
                sb.append(csisb.toString());
            }
        }
        sb.append("</svg>");
        return sb.toString();
    }

    /**
     * With no shape instances both offsets are 0 and lines are not examined. Otherwise it takes
     * the minimum x and y over line points, line texts, shapes and shape texts.
     */
    private void calculateOffsets() {
        if (Utils.isNotEmptyOrNull(m_chart.getShapeInstances())) {
            int x_min = Integer.MAX_VALUE;
            int y_min = Integer.MAX_VALUE;

            for (ChartLineInstance cli : m_chart.getLineInstances()) {
                // Every line's from and to ids must resolve to shape instances with known types,
                // because the results are used without null checks.
                ChartShapeInstance shapeFrom = m_chart.findShapeInstance(cli.getShapeInstanceIdFrom());
                ChartShapeInstance shapeTo = m_chart.findShapeInstance(cli.getShapeInstanceIdTo());
                ShapeType shapeFromType = m_repository.getShapeType(shapeFrom.getShapeTypeId());
                ShapeType shapeToType = m_repository.getShapeType(shapeTo.getShapeTypeId());
                //
                // determine the positions where the line starts and ends in the shape outlines
                //
                int[] allPoints = InterimPointsCalculator.calculateLinePoints(cli, m_chart, shapeFromType.getAnchorCount(cli.getAnchorFrom()),
                        shapeFromType.isStartLineAnchorAtCorner(), shapeToType.getAnchorCount(cli.getAnchorTo()), shapeToType.isStartLineAnchorAtCorner());

                //
                // consider the line points
                //
                for (int i = 0; i < allPoints.length; i += 2) {
                    // The points are a flat array of x,y pairs, so even indexes hold x and odd
                    // indexes hold y.
                    x_min = Math.min(x_min, allPoints[i]);
                    y_min = Math.min(y_min, allPoints[i + 1]);
                }
                int[] textCoords = InterimPointsCalculator.calculateLineTextPositionOffset(cli, m_chart, shapeFrom,
                        shapeFromType.getAnchorCount(cli.getAnchorFrom()), shapeFromType.isStartLineAnchorAtCorner(), shapeTo,
                        shapeToType.getAnchorCount(cli.getAnchorTo()), shapeToType.isStartLineAnchorAtCorner());
                // consider user defined text location relative to text positions anchor
                textCoords[0] += cli.getTextRelX();
                textCoords[1] += cli.getTextRelY();
                x_min = Math.min(x_min, textCoords[0]);
                y_min = Math.min(y_min, textCoords[1]);
            }

            for (ChartShapeInstance csi : m_chart.getShapeInstances()) {
                m_repository.getShapeType(csi.getShapeTypeId());
                x_min = Math.min(x_min, csi.getX());
                y_min = Math.min(y_min, csi.getY());
                // <text> -x and -y are at the text base line. Thus -y is not the upper left corner but a bit lower
                int[] textCoords = csi.getTextAnchor().getTextCoordsSVG(csi, m_exportProperties.font != null ? m_exportProperties.font.getSize() : SVGUtils.DEFAULTFONT.getSize());
                // consider user defined text location relative to text positions anchor
                textCoords = SVGUtils.shiftByRel(textCoords, csi);
                x_min = Math.min(x_min, textCoords[0]);
                y_min = Math.min(y_min, textCoords[1]);
            }

            // Subtracting one leaves a one-pixel margin: x_min 100 gives offset 99, so the
            // leftmost item lands at x=1.
            m_exportProperties.x_offset = x_min - 1;
            m_exportProperties.y_offset = y_min - 1;
        } else {
            m_exportProperties.x_offset = 0;
            m_exportProperties.y_offset = 0;
        }

    }

    /**
     * The class is loaded through the hot-deploy class loader and created with its no-argument
     * constructor on each call; on failure the class name is logged and the shape gets no fallback
     * box.
     */
    private void appendChartShapeInstanceViaSVGRenderer(SVGExportMode mode, StringBuffer sb, ChartShapeInstance csi, ShapeType st) {
        try {
            ClassLoader cl = HotDeployManager.currentClassLoader();
            Class c = Class.forName(st.getClassNameSVGRenderer(), true, cl);
            IShapeSVGRenderer r = (IShapeSVGRenderer) c.newInstance();
            String frag = r.renderSVGFragment(mode, csi, st, m_exportProperties);
            if (Utils.isNotEmptyOrNull(frag)) {
                sb.append(frag);
            }
        } catch (Throwable t) {
            CLog.L.log(CLogConstants.LL_INF, "Problem rendering SVG via ISVGRenderer: " + st.getClassNameSVGRenderer(), t);
        }
    }

    /**
     * Fallback box for an empty default rendering. Text is added only for an internal anchor and
     * non-empty text. It is centered horizontally, with +5 lowering the baseline: x=10, w=100,
     * y=20, h=40 gives text at 60,45. Exceptions here are swallowed without logging.
     */
    private void appendChartShapeInstance(StringBuffer sb, ChartShapeInstance csi) {
        try {
            // draw a simple default shape
            String frag = SVG_SHAPE_DEFAULT;
            if (m_exportProperties.compensateOffset) {
                frag = frag.replace("@x@", "" + (csi.getX() - m_exportProperties.x_offset));
                frag = frag.replace("@y@", "" + (csi.getY() - m_exportProperties.y_offset));
            } else {
                frag = frag.replace("@x@", "" + csi.getX());
                frag = frag.replace("@y@", "" + csi.getY());
            }
            frag = frag.replace("@w@", "" + csi.getWidth());
            frag = frag.replace("@h@", "" + csi.getHeight());
            sb.append(frag);
            // append text
            if (csi.getTextAnchor().isTextIntern()) {
                if (csi.getText() != null && csi.getText().length() > 0) {
                    int x = csi.getX() + csi.getWidth() / 2;
                    int y = csi.getY() + csi.getHeight() / 2 + 5;
                    // The text is escaped so characters such as < and & do not break the XML.
                    String text = ValueManager.encodeIntoValidXMLString(csi.getText());
                    sb.append(SVGUtils.createTextFragment("<text  x=\"@x@\" y=\"@y@\" text-anchor=\"@textAnchor@\" @font@>@text@</text>\n", x, y, csi.getWidth(),
                            csi.getHeight(), csi.getTextAnchor().getSVGTextAnchor(), text, m_exportProperties, true));
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Every extent sets the dimension to its maximum plus one, for example maxx 300 gives width
     * 301. It uses each shape's actual size and its external text box, then line points and line
     * text boxes. Each side is at least 50.
     */
    private Dimension findSVGWidthHeight() {
        Dimension dim = new Dimension(0, 0);

        for (ChartShapeInstance csi : m_chart.getShapeInstances()) {
            int maxx = csi.getX() + csi.getActualWidth();
            int maxy = csi.getY() + csi.getActualHeight();
            if (csi.getTextAnchor().isTextExtern()) {
                int[] textCoords = csi.getTextAnchor().getTextCoords(csi);
                maxx = Math.max(maxx, textCoords[0] + csi.getTextRelX() + csi.getExternTextWidth());
                maxy = Math.max(maxy, textCoords[1] + csi.getTextRelY() + csi.getExternTextHeight());
            }
            if (maxx >= dim.width) {
                dim.width = maxx + 1;
            }
            if (maxy >= dim.height) {
                dim.height = maxy + 1;
            }
        }

        for (ChartLineInstance cli : m_chart.getLineInstances()) {
            ChartShapeInstance shapeFrom = m_chart.findShapeInstance(cli.getShapeInstanceIdFrom());
            ChartShapeInstance shapeTo = m_chart.findShapeInstance(cli.getShapeInstanceIdTo());
            ShapeType shapeFromType = m_repository.getShapeType(shapeFrom.getShapeTypeId());
            ShapeType shapeToType = m_repository.getShapeType(shapeTo.getShapeTypeId());
            //
            // determine the positions where the line starts and ends in the shape outlines
            //
            int[] allPoints = InterimPointsCalculator.calculateLinePoints(cli, m_chart, shapeFromType.getAnchorCount(cli.getAnchorFrom()),
                    shapeFromType.isStartLineAnchorAtCorner(), shapeToType.getAnchorCount(cli.getAnchorTo()), shapeToType.isStartLineAnchorAtCorner());

            //
            // consider the line points
            //
            for (int i = 0; i < allPoints.length; i += 2) {
                if (allPoints[i] >= dim.width) {
                    dim.width = allPoints[i] + 1;
                }
                if (allPoints[i + 1] >= dim.height) {
                    dim.height = allPoints[i + 1] + 1;
                }
            }
            int[] textCoords = InterimPointsCalculator.calculateLineTextPositionOffset(cli, m_chart, shapeFrom, shapeFromType.getAnchorCount(cli.getAnchorFrom()),
                    shapeFromType.isStartLineAnchorAtCorner(), shapeTo, shapeToType.getAnchorCount(cli.getAnchorTo()), shapeToType.isStartLineAnchorAtCorner());
            // consider user defined text location relative to text positions anchor
            textCoords[0] += cli.getTextRelX() + cli.getTextWidth();
            textCoords[1] += cli.getTextRelY() + cli.getTextHeight();
            if (textCoords[0] >= dim.width) {
                dim.width = textCoords[0] + 1;
            }
            if (textCoords[1] >= dim.height) {
                dim.height = textCoords[1] + 1;
            }
        }

        // Small charts are raised to a 50 by 50 minimum before any offset is subtracted.
        dim.width = dim.width < 50 ? 50 : dim.width;
        dim.height = dim.height < 50 ? 50 : dim.height;
        return dim;
    }

}
