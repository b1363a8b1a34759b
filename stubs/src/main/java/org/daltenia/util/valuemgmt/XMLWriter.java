// Stand-in for the UI framework's streaming XML writer: start tag, escaped attributes and text, end tag (lines end with CR LF), and prepared XML passed through. The second parameter (writer state) is null at every caller and not used.
package org.daltenia.util.valuemgmt;

import java.io.IOException;
import java.io.Writer;

public class XMLWriter
{
    public static void writer_startElement(Writer writer, Object state, String tag) throws IOException
    {
        writer.write("<" + tag);
    }

    public static void writer_writeAttribute(Writer writer, Object state, String name, String value) throws IOException
    {
        writer.write(" " + name + "=\"" + ValueManager.encodeIntoValidXMLString(value) + "\"");
    }

    public static void writer_closeStartElement(Writer writer, Object state) throws IOException
    {
        writer.write(">\r\n");
    }

    public static void writer_endElement(Writer writer, Object state, String tag) throws IOException
    {
        writer.write("</" + tag + ">\r\n");
    }

    public static void writer_writeText(Writer writer, Object state, String text) throws IOException
    {
        writer.write(ValueManager.encodeIntoValidXMLString(text));
    }

    /**
     * Writes XML that is already complete, as it is.
     */
    public static void writer_writeFormattedText(Writer writer, Object state, String xml) throws IOException
    {
        writer.write(xml);
    }

    public static void writer_writePreparedXML(Writer writer, Object state, String xml) throws IOException
    {
        writer.write(xml);
    }
}
