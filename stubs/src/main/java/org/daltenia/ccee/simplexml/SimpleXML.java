// Stand-in for the UI framework's simple XML reader/writer: parses XML text (SAX) into a SimpleXMLElement tree and writes it back, keeping attributes, elements, texts and comments in their order.
package org.daltenia.ccee.simplexml;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.ext.DefaultHandler2;

public class SimpleXML
{
    static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    static class Handler extends DefaultHandler2
    {
        Deque<SimpleXMLElement> m_stack = new ArrayDeque<SimpleXMLElement>();
        SimpleXMLElement m_root;
        StringBuilder m_text = new StringBuilder();
        List<SimpleXMLElement.Comment> m_prolog = new ArrayList<SimpleXMLElement.Comment>();

        void flushText()
        {
            // whitespace between elements is left to the writer's indentation
            if (!m_stack.isEmpty() && m_text.toString().trim().length() > 0)
                m_stack.peek().m_nodes.add(m_text.toString());
            m_text.setLength(0);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
        {
            flushText();
            SimpleXMLElement element = new SimpleXMLElement(qName);
            for (int i = 0; i < attributes.getLength(); i++)
                element.setValue(attributes.getQName(i), attributes.getValue(i));
            if (m_stack.isEmpty())
                m_root = element;
            else
                m_stack.peek().m_nodes.add(element);
            m_stack.push(element);
        }

        @Override
        public void endElement(String uri, String localName, String qName)
        {
            flushText();
            m_stack.pop();
        }

        @Override
        public void characters(char[] ch, int start, int length)
        {
            m_text.append(ch, start, length);
        }

        @Override
        public void comment(char[] ch, int start, int length)
        {
            flushText();
            SimpleXMLElement.Comment comment = new SimpleXMLElement.Comment(new String(ch, start, length));
            if (m_stack.isEmpty())
            {
                // comments after the root element are not kept
                if (m_root == null)
                    m_prolog.add(comment);
            }
            else
            {
                m_stack.peek().m_nodes.add(comment);
            }
        }
    }

    public static SimpleXMLElement parseXML(String xml)
    {
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = factory.newSAXParser();
            Handler handler = new Handler();
            parser.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
            parser.parse(new InputSource(new StringReader(xml)), handler);
            handler.m_root.m_prolog = handler.m_prolog;
            handler.m_root.m_declaration = xml.stripLeading().replace("\uFEFF", "").startsWith("<?xml");
            return handler.m_root;
        }
        catch (Exception e)
        {
            throw new Error("Problem parsing XML: " + e.getMessage(), e);
        }
    }

    public static String createXML(SimpleXMLElement element)
    {
        return createXML(element, false);
    }

    /**
     * The XML declaration is written when asked for or when the parsed text had one.
     */
    public static String createXML(SimpleXMLElement element, boolean withHeader)
    {
        StringBuilder sb = new StringBuilder();
        if (withHeader || element.m_declaration)
            sb.append(HEADER);
        for (SimpleXMLElement.Comment comment : element.m_prolog)
            sb.append("<!--").append(comment.m_text).append("-->\n");
        element.write(sb, 0, true);
        return sb.toString();
    }

    static String escape(String s, boolean inAttribute)
    {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray())
        {
            switch (c)
            {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append(inAttribute ? "&quot;" : "\""); break;
            case '\n': sb.append(inAttribute ? "&#10;" : "\n"); break;
            case '\r': sb.append(inAttribute ? "&#13;" : "\r"); break;
            case '\t': sb.append(inAttribute ? "&#9;" : "\t"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
