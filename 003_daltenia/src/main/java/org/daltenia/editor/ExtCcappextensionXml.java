/*
 * Reads an optional XML file, once when the class loads, mapping extension slot numbers to webapp
 * base URLs, and stores them in a fixed static table that ExtBaseUI queries by slot. Any read or
 * parse error is logged and leaves the table as filled so far. Slots with no entry stay null, so
 * callers fall back to their own default URL.
 */
package org.daltenia.editor;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.daltenia.jsfserver.util.WebResourceReader;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ExtCcappextensionXml
{      
    /**
     * Slots 0 to 99; an unconfigured slot holds null.
     */
    static ExtensionInfo[] s_extensionInfos = new ExtensionInfo[100];
    static
    {
       try
       {
           // read the file
           String xml = WebResourceReader.readUTF8FileIntoString("/tools/ccappextension/ccappextension.xml", false);
           // A missing or empty file leaves every slot null without logging.
           if ( xml != null && xml.length() != 0)
           {
               SAXParserFactory factory = SAXParserFactory.newInstance();
               // no resolution of external entities
               factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
               factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
               SAXParser parser = factory.newSAXParser();
               InputSource is = new InputSource(new StringReader(xml));
               parser.parse(is, new MyParser ());
           }
       }
       catch ( Throwable t )
       {
           CLog.L.log(CLog.LL_ERR, "Problem when loading/parsing /tools/ccappextension/ccappextension.xml", t);
       }
    }

    static class MyParser extends DefaultHandler
    {
     
        public void startElement(String uri, String localName, String name,
                Attributes attributes) throws SAXException
        {
            // Matches on the qualified name; an element without both index and webapp is ignored.
            if ( "extension".equals(name))
            {
                String index = attributes.getValue("index");
                String webapp = attributes.getValue("webapp");
                if ( index != null && webapp != null)
                {
                    // An index outside 0 to 99 throws ArrayIndexOutOfBoundsException, which stops
                    // parsing and is logged by the static block; a repeated index overwrites the
                    // earlier entry.
                    int indexInt = ValueManager.decodeInt(index, 99);
                    ExtensionInfo ei = new ExtensionInfo (
                            webapp
                            );
                    s_extensionInfos[indexInt] = ei;
                }
            }
        }

        
    }

    public static ExtensionInfo getExtensionInfo ( int index )
    {
        // An index outside 0 to 99 throws ArrayIndexOutOfBoundsException instead of returning
        // null.
        return s_extensionInfos[index];
    }


 
    public static class ExtensionInfo
    {
        private String i_webapp;
        
        public ExtensionInfo(String webapp)
        {
            i_webapp = webapp;
        }
        
        public String getWebapp()
        {
            return i_webapp;
        }
        
    }

}
