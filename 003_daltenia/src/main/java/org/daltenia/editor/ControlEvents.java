/*
 * Collects the event names a control can raise from controlevents.xml files. The static map is
 * rebuilt only when the project's design-time classloader differs from the one last used. A
 * rebuild clears the map, then reads the base resource and then one file per library, with each
 * library path derived from its controlsarrangement file name. getEvents returns the events of the
 * tag, followed by those of "*", each including events tied to attributes that are filled. Tag
 * names are stored exactly as written in the XML, and getEvents strips a leading "t:" before
 * looking them up.
 */
package org.daltenia.editor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;

import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.util.parse.SAXParserCreator;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.log.CLog;
import org.daltenia.util.valuemgmt.ValueManager;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the controlevents.xml and provides its information
 *
 */
public class ControlEvents 
    {
    /**
     * Events raised because one particular attribute is filled.
     */
    public static class AttributeEvents
        {
        String i_attributeName;
        String[] i_events;
        }
    /**
     * i_events stays null when the tag element has no events attribute; appendEvents handles that
     * case.
     */
    public static class TagEvents
        {
        String i_tagName;
        String[] i_events;
        Map<String,AttributeEvents> i_attributeEvents = new HashMap<String,AttributeEvents>();
        }
    
    /**
     * Events keyed by tag name without prefix normalization. Rebuilt by init on each classloader
     * change.
     */
    static Map<String,TagEvents> s_controls = new HashMap<String,TagEvents>();
    
    /**
     * Remember the current classloader - update control events map only
     * if classloader changes
     */
    static ClassLoader s_currentClassLoader = null;
    
    static class ControlEventsParser extends DefaultHandler
        {
        TagEvents i_currentTagEvents;
        /**
         * XML parsing information about events
         */
        public void startElement(String uri, String localName, String name,
                Attributes attributes) throws SAXException
            {
            // A repeated tag name, also across files, replaces the earlier TagEvents, so a library
            // file can override a base entry.
            if( name.equals( "tag" ))
                {
                i_currentTagEvents = new TagEvents();
                i_currentTagEvents.i_tagName = attributes.getValue( "name" );
                s_controls.put( i_currentTagEvents.i_tagName, i_currentTagEvents );
                String events = attributes.getValue( "events" );
                if( events != null )
                    {
                    i_currentTagEvents.i_events = ValueManager.decodeStraightCSV( events );
                    }
                }
            // Recorded only when both name and events are present, and added to the tag element
            // parsed most recently.
            if( name.equals( "attribute" ))
                {
                String attributeName = attributes.getValue( "name" );
                String events = attributes.getValue( "events" );
                if( attributeName != null 
                &&  events != null )
                    {
                    AttributeEvents ae = new AttributeEvents();
                    ae.i_attributeName = attributeName; 
                    ae.i_events = ValueManager.decodeStraightCSV( events );
                    i_currentTagEvents.i_attributeEvents.put( attributeName, ae );
                    }
                }
            }
        public void endElement(String uri, String localName, String name)
                throws SAXException
            {
            }
        }

    private static void init( ProjectInfo pi )
        {
        // base cc events
        s_controls.clear();
        addControlEvents( "org/daltenia/jsfserver/elements/impl/resources/controlevents.xml" );
        
        // additional controls from other libraries
        List<ProjectInfo.DesignTimeTLDInfo> libs = pi.getLibrariesForReadAccess();
        for( ProjectInfo.DesignTimeTLDInfo lib: libs )
            {
            // Example: "x/controlsarrangement.xml" becomes "x/controlevents.xml". String.replace
            // changes every occurrence of the text.
            addControlEvents( lib.getControlsarrangementFileName().replace( "controlsarrangement.xml", "controlevents.xml" ) );
            }

        }
    
    private static void addControlEvents( String path )
        {
        try
            {
            // Reads through s_currentClassLoader, which checkIfClassloaderUpdate sets before
            // calling init.
            String xml = new ClassloaderReader( s_currentClassLoader ).readUTF8File( path, true );
            SAXParser saxParser = SAXParserCreator.createSAXParser();
            InputSource is = new InputSource( new StringReader( xml ));
            saxParser.parse( is, new ControlEventsParser() );
            }
        catch( Throwable t )
            {
            // A missing or unreadable file is logged at info level and skipped, and the remaining
            // files still load.
            CLog.L.log( CLog.LL_INF, "Problem reading controlevents.xml: " + path + ", " + t.toString() );
            }
        }
    
    /**
     * Returns all events relevant for a certain control, including those triggered because of filled attributes
     */
    public static List<String> getEvents( ProjectInfo pi, String tagName, Set<String> filledAttributes )
        {
        
        // Has to run first, because it may rebuild the map that the lookups below read.
        checkIfClassloaderUpdate( pi );
        
        if( tagName.startsWith( "t:" ))
            {
            // Example: "t:button" is looked up as "button"; other prefixes are kept.
            tagName = tagName.substring( 2 );
            }
        List<String> result = new ArrayList<String>();
        appendEvents( tagName, filledAttributes, result );
        // Duplicates are not removed, so an event listed both for the tag and for "*" appears
        // twice.
        appendEvents( "*", filledAttributes, result ); // star refers to all controls (+ attibutes)
        return result;
        }


    private static void checkIfClassloaderUpdate( ProjectInfo pi )
        {
        // check classloader
        if( pi.getCurrentDesignTimeClassLoader() == s_currentClassLoader )
            {
            return;
            }
        
        s_currentClassLoader = pi.getCurrentDesignTimeClassLoader();
        
        init( pi );
        }

    private static void appendEvents( String tagName, Set<String> filledAttributes, List<String> result )
        {
        TagEvents te = s_controls.get( tagName );
        if( te != null )
            {
            // tag events 
            String[] sa = te.i_events;
            StringBuffer sb = new StringBuffer();
            if( sa != null )
                {
                for( int i = 0 ; i<sa.length; i++ )
                    {
                    result.add( sa[i] );
                    }
                }
            
            // for all filled attributes, append the related events
            for( Iterator<String> iter = filledAttributes.iterator(); iter.hasNext(); )
                {
                String attributeName = iter.next();
                AttributeEvents ae = te.i_attributeEvents.get( attributeName );
                if( ae != null )
                    {
                    sa = ae.i_events;
                    if( sa != null )
                        {
                        for( int i = 0 ; i<sa.length; i++ )
                            {
                            result.add( sa[i] );
                            }
                        }
                    }
                }
            }
        }
    }
