/*
 * Loads help metadata for control attributes from a bundled XML resource when the class
 * initializes, and lets control libraries add more XML later through
 * addAttributeInfoForControlLibrary. A SAX handler turns each attribute element into an
 * AttributeInfo and adds each following attributevalue element to the most recent one. Every entry
 * goes into one static map, keyed either by the bare attribute name or by "tag/attribute" for each
 * listed tag. getAttibuteInfo tries the tag-specific key first and then the bare name. Inheritance
 * is resolved at call time by looking up the inheritfrom value as a key in the same map.
 */
package org.daltenia.editor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;

import org.daltenia.jsfserver.util.parse.SAXParserCreator;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class getting information about each attribute of each control
 * and about valid values of that attribute. The information is read 
 * from the controlattributeinfo.xml file.
 *
 */
public class ControlAttributeInfo 
    {
    /**
     * One allowed value of an attribute together with its display text, filled from an
     * attributevalue element.
     */
    static class ValidValue
        {
        String m_value;
        String m_text;
        public String getValue()
            {
            return m_value;
            }
        public String getText()
            {
            return m_text;
            }
        }
    /**
     * Fields are written directly by ControlAttributeInfoParser. Only the tag name goes through a
     * setter, because it needs normalizing.
     */
    static class AttributeInfo
        {
        String m_name;
        String m_text;
        String m_inheritfrom;
        String m_regex;
        String m_popup;
        String m_tagname;
        List<ValidValue> m_validValues = new ArrayList<ValidValue>();
        public String getText()
            {
            // Without inheritance, only the own text is returned. With inheritance, the own text,
            // a blank line and the parent's text are joined, and the parent's text is resolved the
            // same way, so a chain of inheritance concatenates every level.
            if( m_inheritfrom == null )
                {
                return m_text;
                }
            AttributeInfo ifa = s_attributes.get( m_inheritfrom );
            return m_text + "\n\n" + ifa.getText();
            }
        public String getName()
            {
            return m_name;
            }
        public String getTagname()
            {
            return m_tagname;
            }
        
        /**
         * Each CSV entry without a colon gets "t:" added, so entries button and x:field become
         * t:button and x:field. The list is re-encoded only when an entry changed, so an already
         * prefixed string is kept exactly as given.
         */
        public void setTagname( String tagname )
            {
            // if a tagname defines the name of the tag without a prefix we assume that this prefix is
            // "t:"
            if( tagname != null )
                {
                String[] tags = ValueManager.decodeCSV( tagname );
                boolean didUpdate = false;
                for( int i = 0; i<tags.length; i++ )
                    {
                    if( tags[i].contains( ":" ) == false )
                        {
                        tags[i] = "t:" + tags[i];
                        didUpdate = true;
                        }
                    }
                if( didUpdate )
                    {
                    tagname = ValueManager.encodeCSV( tags );
                    }
                }
            m_tagname = tagname;
            }
            
        public List<ValidValue> getValidValues()
            {
            // Unlike getText, an inheriting entry does not merge anything: its own list is ignored
            // and the parent's list, resolved recursively, is returned.
            if( m_inheritfrom == null )
                {
                return m_validValues;
                }
            AttributeInfo ifa = s_attributes.get( m_inheritfrom );
            return ifa.getValidValues();
            }
        public String getRegex()
            {
            return m_regex;
            }
        public String getPopup()
            {
            return m_popup;
            }
        }
    static class ControlAttributeInfoParser extends DefaultHandler
        {
        /**
         * The attribute currently being parsed, so attributevalue elements attach to the attribute
         * element that precedes them.
         */
        AttributeInfo m_currentAttributeInfo;
        /**
         * XML parsing finding the attributes and their valid values
         */
        public void startElement(String uri, String localName, String name,
                Attributes attributes) throws SAXException
            {
            if( name.equals( "attribute" ))
                {
                m_currentAttributeInfo = new AttributeInfo();
                m_currentAttributeInfo.m_name = attributes.getValue( "name" );
                m_currentAttributeInfo.m_text = attributes.getValue( "text" );
                m_currentAttributeInfo.m_inheritfrom = attributes.getValue( "inheritfrom" );
                m_currentAttributeInfo.m_regex = attributes.getValue( "regex" );
                m_currentAttributeInfo.m_popup = attributes.getValue( "popup" );
                m_currentAttributeInfo.setTagname( attributes.getValue( "tagname" ));
                
                // With no tag name, the entry is stored under the bare name. Otherwise the same
                // object is stored under "t:button/width" and similar keys, one per tag, so values
                // added later show up under every key. put replaces an earlier entry with the same
                // key.
                String key = m_currentAttributeInfo.getName();
                if( m_currentAttributeInfo.getTagname() == null )
                    {
                    s_attributes.put( key, m_currentAttributeInfo );
                    } 
                else
                    {
                    String[] tags = ValueManager.decodeCSV( m_currentAttributeInfo.getTagname() );
                    for( String tag: tags )
                        {
                        s_attributes.put( tag + "/" + key, m_currentAttributeInfo );
                        }
                    }
                }
            if( name.equals( "attributevalue" ))
                {
                ValidValue vv = new ValidValue();
                vv.m_value = attributes.getValue( "value" );
                vv.m_text = attributes.getValue( "text" );
                // Relies on an attribute element having been seen before this element in the same
                // parse.
                m_currentAttributeInfo.m_validValues.add( vv );
                }
            }
        public void endElement(String uri, String localName, String name)
                throws SAXException
            {
            }
        }

    /**
     * Shared by the static initializer, library additions and every lookup. Nothing removes
     * entries.
     */
    static Map<String, AttributeInfo> s_attributes = new HashMap<String, AttributeInfo>();
    
    /**
     * Any failure is logged and not rethrown, so the map keeps whatever was registered before the
     * error.
     */
    static
        {
        try
            {
            // read the controlattributeinfo.xml
            String xml = new ClassloaderReader().readUTF8File( "org/daltenia/jsfserver/elements/impl/resources/controlattributeinfo.xml", true );
            SAXParser saxParser = SAXParserCreator.createSAXParser();
            InputSource is = new InputSource( new StringReader( xml ));
            saxParser.parse( is, new ControlAttributeInfoParser() );
            }
        catch( Throwable t )
            {
            CLog.L.log( CLog.LL_ERR, "", t );
            }
        }
    
    /**
     * Example: control "button" and attribute "width" are looked up as "t:button/width" first,
     * then as "width". A null control name is not prefixed, so the first key becomes "null/width".
     */
    public static AttributeInfo getAttibuteInfo( String controlName, String attributeName )
        {
        if( controlName != null && controlName.indexOf( ':' ) < 0 )
            {
            controlName = "t:" + controlName;
            }
        AttributeInfo result = s_attributes.get( controlName + "/" + attributeName );
        if( result == null )
            {
            result = s_attributes.get( attributeName );
            }
        return result;
        }
    
    /**
     * Adds to the same map. Entries with keys already present replace the bundled ones, a null
     * string is ignored, and on a parse error the entries read before it remain.
     */
    public static void addAttributeInfoForControlLibrary( String xml )
        {
        if( xml == null )
            {
            return;
            }
        try
            {
            SAXParser saxParser = SAXParserCreator.createSAXParser();
            InputSource is = new InputSource( new StringReader( xml ));
            saxParser.parse( is, new ControlAttributeInfoParser() );
            }
        catch( Throwable t )
            {
            CLog.L.log( CLog.LL_ERR, "", t );
            }
        }
    }
