/*
 * Draw command that places an image in the SVG export of a shape instance. parseParemeters reads
 * position, an optional size, the image path and an anchor; render2SVG turns position and size
 * into absolute values against the instance, takes the image's own pixel size when no size was
 * parsed, shifts the point by the anchor and optionally by the export offset, then either
 * references the file by URI in SERVER mode or embeds its bytes as a base64 data URI otherwise.
 * Rendering errors are logged and the fragment is dropped.
 */
package org.daltenia.ccaddons.diagram.dc;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.svg.SVGExportMode;
import org.daltenia.ccaddons.diagram.svg.SVGExportProperties;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.util.log.CLog;
import org.daltenia.util.log.CLogConstants;
import org.daltenia.util.valuemgmt.ValueManager;

public class DCImage implements IDrawCommand {

	final static String SVG_SHAPE_DEFAULT = "<image x=\"@x@\" y=\"@y@\" height=\"@h@\" width=\"@w@\" xlink:href=\"@f@\"/>\n";
	public final static String FUNCTION_NAME = "image";
	/**
	 * The horizontal anchor is matched at the start of the anchor string and the vertical one at
	 * its end, so a value such as "rightbottom" or "center-middle" sets both.
	 */
	public final static String ANCHOR_LEFT = "left";
	public final static String ANCHOR_CENTER = "center";
	public final static String ANCHOR_RIGHT = "right";
	public final static String ANCHOR_TOP = "top";
	public final static String ANCHOR_MIDDLE = "middle";
	public final static String ANCHOR_BOTTOM = "bottom";

	IntParameter m_x;
	IntParameter m_y;
	IntParameter m_width;
	IntParameter m_height;
	String m_image;
	String m_anchor;

	ChartShapeInstance m_instance;
	
	public DCImage(ChartShapeInstance csi) 
	{
		m_instance = csi;
	}

	@Override
	public IDrawCommand parseParemeters(List<String> parameters) 
	{
		// Layouts are x, y, width, height, image, anchor or x, y, image, anchor; the anchor is
		// lower-cased so the constants match regardless of case.
		m_x = new IntParameter(parameters.get(0));
		m_y = new IntParameter(parameters.get(1));
		// width and height are optional: a leading digit in the third parameter means they are given
		if (parameters.get(2).substring(0,1).matches("[0-9]")) {
		    m_width = new IntParameter(parameters.get(2));
            m_height = new IntParameter(parameters.get(3));
            m_image = parameters.get(4);
            m_anchor = parameters.get(5).toLowerCase();
		} else {
	        m_image = parameters.get(2);
	        m_anchor = parameters.get(3).toLowerCase();
		}
		return this;
	}

	@Override
	public void render2SVG(SVGExportMode mode, StringBuffer sb, SVGExportProperties exportProperties) {
		try {
			String image = createImageFileName(m_image, mode);

			String frag = SVG_SHAPE_DEFAULT;
			
			int x = m_x.calculateAbsolute(m_instance.getX(), m_instance.getWidth());
			int y = m_y.calculateAbsolute(m_instance.getY(), m_instance.getHeight());

			int w, h;
			// m_width is null only for the layout without a size; then the file is read from the
			// servlet's real path and its pixel size is used, and an image ImageIO cannot read
			// gives null, whose use throws into the catch below.
			if(m_width != null) {
				w = m_width.calculateRelative(m_instance.getWidth());
				h = m_height.calculateRelative(m_instance.getHeight());
			} else {
				BufferedImage bi = ImageIO.read(new File(createImageFileName(m_image)));
	            w = bi.getWidth();
	            h = bi.getHeight();
			}
			
			// Anchor correction comes before the offset; with x 100 and width 40, a "center"
			// anchor gives 80 and a "right" anchor gives 60.
			x = correctXByAnchor(x, w);
			y = correctYByAnchor(y, h);
			
			if(exportProperties.compensateOffset) {
				x = x - exportProperties.x_offset;
				y = y - exportProperties.y_offset;				
			}
			
			frag = frag.replace("@x@", "" + x);
			frag = frag.replace("@y@", "" + y);
			frag = frag.replace("@w@", "" + w);
			frag = frag.replace("@h@", "" + h);
		
			// server mode references the file, otherwise the image is embedded as base64 data
			if (mode == SVGExportMode.SERVER) {
			    frag = frag.replace("@f@", image);
			} else {
	            // The file extension of the path gives the MIME subtype, e.g. "png" gives
	            // data:image/png and "svg" becomes data:image/svg+xml.
	            String filetype = image.substring(image.lastIndexOf('.')+1);
	            Path p = Paths.get(image);
	            // Math.toIntExact throws for a file larger than Integer.MAX_VALUE bytes instead of
	            // truncating the size.
	            byte[] imageBytes = new byte[Math.toIntExact(Files.size(p))];
	            FileInputStream fis = new FileInputStream(p.toFile());
	            fis.read(imageBytes);
	            fis.close();
	            if (filetype.equalsIgnoreCase("svg")) {
	                filetype = filetype+"+xml";
	            }
	            String prefix = "data:image/"+filetype+";base64,";
	            frag = frag.replace("@f@", prefix+Base64.getEncoder().encodeToString(imageBytes));
			}
			
			sb.append(frag);

		} catch (Throwable t) {
			CLog.L.log(CLogConstants.LL_INF, "", t);
		}
		
	}

	/**
	 * Null or a "left" prefix keeps x; "center" subtracts half the width using integer division,
	 * so width 41 moves x by 20; "right" subtracts the full width; any other prefix leaves x as
	 * is.
	 */
	private int correctXByAnchor(int x, int width) {
		if((m_anchor == null) || (m_anchor.startsWith(ANCHOR_LEFT))) {
			return x;
		}
		if(m_anchor.startsWith(ANCHOR_CENTER)) {
			x = x - width/2;
			return x;
		}
		if(m_anchor.startsWith(ANCHOR_RIGHT)) {
			x = x - width;
		}
		return x;
	}
	
	/**
	 * Checked by suffix: null or "top" keeps y; "middle" subtracts half the height; "bottom"
	 * subtracts all of it, so y 50 with height 30 becomes 20.
	 */
	private int correctYByAnchor(int y, int height) {
		if((m_anchor == null) || (m_anchor.endsWith(ANCHOR_TOP))) {
			return y;
		}
		if(m_anchor.endsWith(ANCHOR_MIDDLE)) {
			y = y - height/2;
			return y;
		}
		if(m_anchor.endsWith(ANCHOR_BOTTOM)) {
			y = y - height;
		}
		return y;	
	}

	/**
	 * Used only to read the image's pixel size: resolves the name against the servlet context's
	 * real path and passes it through ValueManager.encodeIntoValidFileName.
	 */
	private String createImageFileName(String baseName) {
		String image = HttpSessionAccess.getServletContext().getRealPath(baseName);
		return ValueManager.encodeIntoValidFileName(image, false);
	}
	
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
