/*
 * Builds a tree of component tags from a page's XML. The SAX handler makes one tag per element
 * through UIComponentFactory, copies the element's attributes onto it, and attaches it under the
 * enclosing element's tag, using a stack of open tags to find that parent. The first element
 * becomes the root that buildFromXML returns.
 */
package org.daltenia.jsfserver.base.component;

import java.io.StringReader;
import java.util.Stack;

import javax.faces.context.FacesContext;
import javax.faces.webapp.UIComponentTag;
import javax.xml.parsers.SAXParser;

import org.daltenia.jsfserver.elements.BaseComponentTag;
import org.daltenia.jsfserver.util.parse.SAXParserCreator;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UIComponentTagBuilderXML 
{
	static class MyParser extends DefaultHandler
	{
		FacesContext i_context;
		UIComponentTag i_root = null;
		Stack<UIComponentTag> i_stack = new Stack<UIComponentTag>(); 
		private MyParser( FacesContext context )
		{
			i_context = context;
		}
		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes)
				throws SAXException 
		{
			// The qualified name, prefix included, picks the tag class, so "f:view" resolves under
			// prefix "f" and an unprefixed "page" resolves under "t".
			UIComponentTag ctag = UIComponentFactory.createComponentTag(name);
			for ( int i = 0; i < attributes.getLength(); i++ )
			{
				((BaseComponentTag)ctag).setAttributeInAttributeMap(attributes.getQName(i), attributes.getValue(i));
			}
			if ( i_root == null )
				i_root = ctag;
			else
			{
				UIComponentTag currentTop = i_stack.peek();
				currentTop.addChild(ctag);
			}
			i_stack.push(ctag);
		}
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException 
		{
			// Popping on each end tag keeps the stack top as the parent for the next start
			// element.
			i_stack.pop();
		}
	}
	
	
	
	/**
	 * builds component tag hierarchy for given XML
	 */
	public static UIComponentTag buildFromXML( FacesContext context, String xml )
	{
		try
		{
			SAXParser parser;
			parser = SAXParserCreator.createSAXParser();
			MyParser mp = new MyParser(context);
			InputSource is = new InputSource( new StringReader(xml)); 
			parser.parse( is, mp );
			return mp.i_root;
		}
		catch ( Throwable t )
		{
			// Failures while creating tags inside the handler, such as an unknown tag class, also
			// arrive here and are wrapped in this Error.
			throw new Error("Could not parse XML", t );
		}
		
	}
}
