// Stand-in for the UI framework's SVG helper: recolours and resizes an SVG document (DOM), and keeps the registered SVG source readers.
package org.daltenia.util.image;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SVGImageManager
{
    public interface ISVGSourceReader
    {
        public String readSVG(String path);
    }

    static final List<ISVGSourceReader> s_svgSourceReaders = new CopyOnWriteArrayList<ISVGSourceReader>();

    static final List<String> s_shapes = List.of("path", "rect", "circle", "ellipse", "line", "polyline", "polygon", "text");

    public static void addSVGSourceReader(ISVGSourceReader reader)
    {
        s_svgSourceReaders.add(reader);
    }

    public static void removeSVGSourceReader(ISVGSourceReader reader)
    {
        s_svgSourceReaders.remove(reader);
    }

    /**
     * backgroundColor (if not null) fills the whole view box behind the drawing. pathColor (if not null) becomes the
     * fill and the stroke of every shape, except where these are "none". width/height above 0 become the size of the
     * svg element; a view box is added from the old size first so the drawing scales along.
     */
    public static String updateSVG(String svg, String backgroundColor, String pathColor, int width, int height) throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(svg)));
        Element root = doc.getDocumentElement();

        if (pathColor != null)
            recolour(root, pathColor);
        if (width > 0 && height > 0)
        {
            if (!root.hasAttribute("viewBox") && root.hasAttribute("width") && root.hasAttribute("height"))
                root.setAttribute("viewBox", "0 0 " + toNumber(root.getAttribute("width")) + " " + toNumber(root.getAttribute("height")));
            root.setAttribute("width", "" + width);
            root.setAttribute("height", "" + height);
        }
        if (backgroundColor != null)
        {
            Element rect = doc.createElementNS(root.getNamespaceURI(), "rect");
            String[] viewBox = root.getAttribute("viewBox").trim().split("[\\s,]+");
            if (viewBox.length == 4)
            {
                rect.setAttribute("x", viewBox[0]);
                rect.setAttribute("y", viewBox[1]);
            }
            rect.setAttribute("width", viewBox.length == 4 ? viewBox[2] : "100%");
            rect.setAttribute("height", viewBox.length == 4 ? viewBox[3] : "100%");
            rect.setAttribute("fill", backgroundColor);
            root.insertBefore(rect, root.getFirstChild());
        }

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter sw = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(sw));
        return sw.toString();
    }

    private static void recolour(Element element, String color)
    {
        if (s_shapes.contains(element.getLocalName()))
        {
            if (!"none".equals(element.getAttribute("fill")))
                element.setAttribute("fill", color);
            if (element.hasAttribute("stroke") && !"none".equals(element.getAttribute("stroke")))
                element.setAttribute("stroke", color);
            if (element.hasAttribute("style"))
                element.setAttribute("style", element.getAttribute("style").replaceAll("(fill|stroke)\\s*:\\s*(?!none)[^;]+", "$1:" + color));
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
                recolour((Element) children.item(i), color);
        }
    }

    private static String toNumber(String length)
    {
        return length.replaceAll("[^0-9.]", "");
    }
}
