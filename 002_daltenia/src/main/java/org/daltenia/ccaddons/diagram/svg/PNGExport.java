/*
 * Turns a chart into PNG bytes in two stages: SVGExport first writes the SVG in SERVER mode, then
 * Batik's PNGTranscoder rasterizes it. One pair of overloads gives a square image of a given size,
 * the other uses the width and height that SVGExport computed. Any failure, checked or unchecked,
 * is rethrown wrapped in java.lang.Error.
 */
package org.daltenia.ccaddons.diagram.svg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.daltenia.ccaddons.diagram.Chart;
import org.daltenia.ccaddons.diagram.ShapeRepository;

public class PNGExport {

    public static byte[] createPNG(ShapeRepository repository, Chart chart, int imageSize, SVGExportProperties exportProperties) {
        try {
            // SERVER mode leaves background images as file: URLs, which the transcoder is allowed
            // to load below.
            String svg = new SVGExport(repository, chart, exportProperties).createSVG(SVGExportMode.SERVER);

            byte[] imageContent = createPNGForSVG(svg, imageSize);
            return imageContent;
        } catch (Throwable t) {
            // Wrapping in Error means callers that catch only Exception do not intercept the
            // failure.
            throw new Error(t);
        }
    }

    public static byte[] createPNG(ShapeRepository repository, Chart chart, SVGExportProperties exportProperties) {
        try {
            SVGExport svgExport = new SVGExport(repository, chart, exportProperties);
            String svg = svgExport.createSVG(SVGExportMode.SERVER);

            // The dimension is already reduced by the offsets when compensateOffset is set; height
            // is passed first, matching the (svg, height, width) overload.
            byte[] imageContent = createPNGForSVG(svg, svgExport.getDimension().height, svgExport.getDimension().width );
            return imageContent;
        } catch (Throwable t) {
            throw new Error(t);
        }
    }

    /**
     * Both hints get the same value, so the output is size by size pixels whatever the SVG's own
     * width and height attributes say.
     */
    public static byte[] createPNGForSVG(String svg, int size) {
        try {
            // UTF-8 matches the XML default, since the generated SVG has no encoding declaration.
            InputStream stream = new ByteArrayInputStream(svg.getBytes("UTF-8"));
            ByteArrayOutputStream resultByteStream = new ByteArrayOutputStream();
            TranscoderInput transcoderInput = new TranscoderInput(stream);
            TranscoderOutput transcoderOutput = new TranscoderOutput(resultByteStream);
            PNGTranscoder pngTranscoder = new PNGTranscoder();
            // the height and width hints describe how big the image export should be
            pngTranscoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, (float) size);
            pngTranscoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, (float) size);
            // the file: images of SERVER mode are external resources of an SVG without a document URL
            pngTranscoder.addTranscodingHint(SVGAbstractTranscoder.KEY_ALLOW_EXTERNAL_RESOURCES, Boolean.TRUE);

            pngTranscoder.transcode(transcoderInput, transcoderOutput);

            resultByteStream.flush();
            return resultByteStream.toByteArray();
        } catch (Throwable t) {
            throw new Error(t);
        }
    }

    /**
     * The same pipeline as the square overload, but width and height are set independently.
     */
    public static byte[] createPNGForSVG(String svg, int height, int width) {
        try {
            InputStream stream = new ByteArrayInputStream(svg.getBytes("UTF-8"));
            ByteArrayOutputStream resultByteStream = new ByteArrayOutputStream();
            TranscoderInput transcoderInput = new TranscoderInput(stream);
            TranscoderOutput transcoderOutput = new TranscoderOutput(resultByteStream);
            PNGTranscoder pngTranscoder = new PNGTranscoder();
            // the height and width hints describe how big the image export should be
            pngTranscoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, (float) height);
            pngTranscoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, (float) width);
            // the file: images of SERVER mode are external resources of an SVG without a document URL
            pngTranscoder.addTranscodingHint(SVGAbstractTranscoder.KEY_ALLOW_EXTERNAL_RESOURCES, Boolean.TRUE);

            pngTranscoder.transcode(transcoderInput, transcoderOutput);

            resultByteStream.flush();
            return resultByteStream.toByteArray();
        } catch (Throwable t) {
            throw new Error(t);
        }
    }

}
