/*
 * Reads which attributes count as favorites for each tag, from a bundled XML at class
 * initialization and from library XML added later. Both go into one static map keyed by tag name,
 * with "t:" added when there is no prefix. checkIfAttributeIsFavorite treats every attribute of an
 * unconfigured tag as a favorite and otherwise checks the configured list.
 */
package org.daltenia.editor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;

import org.daltenia.jsfserver.elements.ICCComponentProperties;
import org.daltenia.jsfserver.util.parse.SAXParserCreator;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.log.CLog;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Controls configuration of the "favorite attributes" and provides access 
 * to it
 *
 */
public class ControlFavoriteAttributes implements ICCComponentProperties
    {
    static class TagInfo
        {
        String i_tagName;
        /**
         * Kept in document order; duplicates are kept.
         */
        List<String> i_favorites = new ArrayList<String>();
        public TagInfo( String tagName )
            {
            i_tagName = tagName;
            }
        public void addFavorite( String favorite )
            {
            i_favorites.add( favorite );
            }
        public boolean containsAttribute( String attribute )
            {
            // Linear scan comparing with equals; the lists are short per-tag configurations.
            for( int i = 0; i<i_favorites.size(); i++ )
                {
                if( attribute.equals( i_favorites.get( i )))
                    {
                    return true;
                    }
                }
            return false;
            }
        }
    static class FavoritesParser extends DefaultHandler
        {
        TagInfo m_currentTagInfo;
        /**
         * XML parsing finding the attributes and the tag definitions
         */
        public void startElement(String uri, String localName, String name,
                Attributes attributes) throws SAXException
            {
            if( name.equals( "tag" ))
                {
                String tagName = attributes.getValue( "name" );
                // "*" and names with a colon stay as written, and others get "t:". put replaces an
                // earlier entry of the same name, discarding its favorites.
                if( !tagName.equals( "*" ) && tagName.indexOf( ':') < 0 )
                    {
                    tagName = "t:" + tagName;
                    }
                m_currentTagInfo = new TagInfo( tagName );
                s_tags.put( tagName, m_currentTagInfo );
                }
            
            if( name.equals( "attribute"))
                {
                String attribute = attributes.getValue( "name" );
                // Added to the tag element parsed most recently.
                m_currentTagInfo.addFavorite( attribute );
                }
            
            }
        public void endElement(String uri, String localName, String name)
                throws SAXException
            {
            }
        }

    static Map<String, TagInfo> s_tags = new HashMap<String, TagInfo>();
    
    /**
     * A failure is logged, and tags read before it remain.
     */
    static
        {
        try
            {
            String xml = new ClassloaderReader().readUTF8File( "org/daltenia/jsfserver/elements/impl/resources/controlfavoriteattributes.xml", true );
            SAXParser saxParser = SAXParserCreator.createSAXParser();
            InputSource is = new InputSource( new StringReader( xml ));
            saxParser.parse( is, new FavoritesParser() );
            }
        catch( Throwable t )
            {
            CLog.L.log( CLog.LL_ERR, "", t );
            }
        }
    
    /**
     * Same parser and map as the bundled file, so a library tag of an existing name replaces its
     * list. Null input is ignored.
     */
    public static void addFavoriteAttributesForControlLibrary( String xml )
        {
        if( xml == null )
            {
            return;
            }
        try
            {
            SAXParser saxParser = SAXParserCreator.createSAXParser();
            InputSource is = new InputSource( new StringReader( xml ));
            saxParser.parse( is, new FavoritesParser() );
            }
        catch( Throwable t )
            {
            CLog.L.log( CLog.LL_ERR, "", t );
            }
        }
    
    public static boolean checkIfAttributeIsFavorite( String parentTagName, String tagName, String attribute, String value )
        {
        // Example: "button" is looked up as "t:button". The "*" entry is never consulted here.
        if( tagName.indexOf( ':') < 0 )
            {
            tagName = "t:" + tagName;
            }
        TagInfo ti = s_tags.get( tagName );
        if( ti == null )
            {
            // No configuration for the tag means every attribute counts as a favorite.
            return true;
            }
        return ti.containsAttribute( attribute );
        }
    }
