// Stand-in for the UI framework's SAX parser factory: a new non-validating SAX parser per call.
package org.daltenia.jsfserver.util.parse;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SAXParserCreator
{
    public static SAXParser createSAXParser() throws Exception
    {
        return SAXParserFactory.newInstance().newSAXParser();
    }
}
