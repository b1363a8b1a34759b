/*
 * Builds an XMLElement tree from an XML string and turns such a tree back into text. parseXML
 * drives a SAX parse with this class as handler. Each start tag attaches a new element under the
 * currently open one and copies its attributes into it. Each end tag moves back to the parent, so
 * only tag names and attributes are kept. Any parse failure is logged and gives null.
 */
package org.daltenia.editor.config;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.daltenia.util.log.CLog;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigXMLParser extends DefaultHandler {

	/**
	 * m_root stays null until the first start tag, and m_current always points at the innermost
	 * element still open.
	 */
	XMLElement m_root = null;
	XMLElement m_current = null;

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		// The first start tag becomes the root; every later one becomes a child of the open
		// element and then the new current element.
		if (m_root == null) {
			m_current = new XMLElement(name);
			m_root = m_current;
		} else {
			m_current = m_current.addSubElement(name);
		}
		for (int i = 0; i < attributes.getLength(); i++) {
			String attName = attributes.getQName(i);
			String attValue = attributes.getValue(i);
			if (attName != null && attValue != null) {
				m_current.setValue(attName, attValue);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// After the root's end tag this sets m_current to null, since the root has no parent.
		m_current = m_current.getParent();
	}

	public static XMLElement parseXML(String xml) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			InputSource is = new InputSource(new StringReader(xml));
			ConfigXMLParser cxp = new ConfigXMLParser();
			parser.parse(is, cxp);
			return cxp.m_root;
		} catch (Throwable t) {
			CLog.L.log(CLog.LL_INF, "Problem when parsing XML: " + xml, t);
		}
		return null;
	}

	public static String createXML(XMLElement xe) {
		StringBuffer sb = new StringBuffer();
		// The buffer starts empty at level 0, so the output has no leading newline.
		xe.createXML(sb, 0);
		return sb.toString();
	}
}
