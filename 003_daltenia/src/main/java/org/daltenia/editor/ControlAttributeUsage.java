/*
 * Loads per-tag rules about mandatory, fixed and expression attributes from a bundled XML resource
 * and from optional library XML. The rules go into a static map keyed by the prefixed tag name,
 * where the key "*" holds rules that apply to every tag. updateMandatoryAttributes first clears
 * the flags on a tag's attribute instances. It then applies the "*" rules and the tag's own rules
 * through processTag, in that order, so the tag's rules decide the mandatory flag last. The
 * remaining static methods answer single questions: is an attribute fixed, does it allow an
 * expression, and which property class is it bound to.
 */
package org.daltenia.editor;

import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
 * Provides an evaluation if the mandatory attributes are filled/missing,
 * if attributes are fix and if attributes are using expressions
 *
 */
public class ControlAttributeUsage 
    {
    /**
     * Holds whether an attribute is mandatory, plus the names of other attributes whose being
     * filled makes it mandatory regardless of that flag.
     */
    static class MandatoryInfo
        {
        String i_attribute;
        Set<String> i_notNulls = new HashSet<>();
        boolean i_mandatory = true;
        MandatoryInfo( String attribute, boolean mandatory )
            {
            i_attribute = attribute;
            i_mandatory = mandatory;
            }
        public String getAttribute()
            {
            return i_attribute;
            }
        public void addNotNull( String attribute )
            {
            i_notNulls.add( attribute );
            }
        }
    /**
     * The rules read from one tag element. Attribute names are the keys and set members
     * throughout.
     */
    static class TagInfo
        {
        String i_tagName;
        Map<String,MandatoryInfo> i_mandatories = new HashMap<>();
        Set<String> i_fixAttributes = new HashSet<>();
        Set<String> i_expressionAttributes = new HashSet<>();
        Map<String,String> i_propertyClassNames = new HashMap<>();
        public TagInfo( String tagName )
            {
            i_tagName = tagName;
            }
        public void addMandatoryInfo( String attribute, MandatoryInfo mi )
            {
            i_mandatories.put( attribute, mi );
            }
        public void addExpressionAttribute( String attribute )
            {
            i_expressionAttributes.add( attribute );
            }
        public void addFixAttribute( String attribute )
            {
            i_fixAttributes.add( attribute ); 
            }
        public void addPropertyClassName( String attribute, String propertyClassName )
            {
            i_propertyClassNames.put( attribute, propertyClassName );
            }
        }
    static class MyParser extends DefaultHandler
        {
        TagInfo m_currentTagInfo;
        /**
         * XML parsing finding the attributes and the tag definitions
         */
        public void startElement(String uri, String localName, String name,
                Attributes attributes) throws SAXException
            {
            // The name is prefixed with "t:" unless it already has a colon or is "*". put replaces
            // any earlier TagInfo of the same name, so a second tag element for a name discards
            // the earlier rules instead of merging with them.
            if( name.equals( "tag" ))
                {
                String tagName = attributes.getValue( "name" );
                // if there is no prefix we use "t:" by default
                if( !tagName.equals( "*" ) && tagName.indexOf( ':') < 0 )
                    {
                    tagName = "t:" + tagName;
                    }
                m_currentTagInfo = new TagInfo( tagName );
                s_tags.put( tagName, m_currentTagInfo );
                }
            
            // Each attribute element registers a MandatoryInfo under its name. A repeated name
            // replaces the earlier one.
            if( name.equals( "attribute"))
                {
                String attribute = attributes.getValue( "name" );
                String sMandatory = attributes.getValue( "mandatory" );
                boolean mandatory = ValueManager.decodeBoolean( sMandatory, true );
                MandatoryInfo mi = new MandatoryInfo( attribute, mandatory );
                m_currentTagInfo.addMandatoryInfo( attribute, mi );
                
                // notnull holds a CSV list of attribute names; filling any one of them makes this
                // attribute mandatory.
                String notnull = attributes.getValue( "notnull" );
                if( notnull != null )
                    {
                    String[] notnulls = ValueManager.decodeStraightCSV( notnull );  
                    for( int i = 0 ; i < notnulls.length; i++ )
                        {
                        mi.addNotNull( notnulls[i] );
                        }
                    }
                }
            // Fixed and expression attributes are plain name sets, so duplicates collapse.
            if( name.equals( "fixattribute"))
                {
                String attribute = attributes.getValue( "name" );
                m_currentTagInfo.addFixAttribute( attribute );
                }
            if( name.equals( "expressionattribute"))
                {
                String attribute = attributes.getValue( "name" );
                m_currentTagInfo.addExpressionAttribute( attribute );
                String propertyClassName = attributes.getValue( "propertyclassname" );
                // A property class is recorded only when both the name and the class are present,
                // so every stored value is non-null.
                if( attribute != null && propertyClassName != null )
                    {
                    m_currentTagInfo.addPropertyClassName( attribute, propertyClassName );
                    }
                }
            
            }
        public void endElement(String uri, String localName, String name)
                throws SAXException
            {
            }
        }

    /**
     * Tag rules keyed by the prefixed tag name, plus "*"; filled at class initialization and by
     * library additions.
     */
    static Map<String, TagInfo> s_tags = new HashMap<String, TagInfo>();
    
    /**
     * A failure is logged and not rethrown, so any rules read before it stay in the map.
     */
    static
        {
        try
            {
            String xml = new ClassloaderReader().readUTF8File( "org/daltenia/jsfserver/elements/impl/resources/controlattributeusage.xml", true );
            SAXParser saxParser = SAXParserCreator.createSAXParser();
            InputSource is = new InputSource( new StringReader( xml ));
            saxParser.parse( is, new MyParser() );
            }
        catch( Throwable t )
            {
            CLog.L.log( CLog.LL_ERR, "", t );
            }
        }
    
    /**
     * Library XML goes into the same map. A tag name already present gets its whole rule set
     * replaced. Null input is ignored.
     */
    public static void addAttributeUsageForControlLibrary( String xml )
        {
        if( xml == null )
            {
            return;
            }
        try
            {
            SAXParser saxParser = SAXParserCreator.createSAXParser();
            InputSource is = new InputSource( new StringReader( xml ));
            saxParser.parse( is, new MyParser() );
            }
        catch( Throwable t )
            {
            CLog.L.log( CLog.LL_ERR, "", t );
            }
        }
    
    /**
     * updates the attributes list that comes with a mandatory info
     */
    public static void updateMandatoryAttributes( String tagName, List attributes, boolean locatedInGRIDCOL ) // elements: ITagAttributeInstance
        {
        try
            {
            // Example: "button" becomes "t:button", the form the parser stores.
            if( tagName.indexOf( ':' ) < 0 )
                {
                tagName = "t:" + tagName;
                }
            TagInfo tagInfo = s_tags.get( tagName );
            Map<String,ITagAttributeInstance> attributeMap = new HashMap<String,ITagAttributeInstance>();
            boolean adapterBindingIsSet = false;
            // Every instance is reset to not mandatory, not fixed and not expression before any
            // rule runs, so flags from an earlier call cannot survive. The map by name serves the
            // notnull checks, and a repeated name keeps the last instance.
            for( int i = 0 ; i<attributes.size(); i++ )
                {
                ITagAttributeInstance tai = (ITagAttributeInstance)attributes.get( i ); 
                tai.makeMandatory( false ); // initialization - false later setting where mandatory
                tai.makeFixAttribute( false );
                tai.makeEpxressionAttribute( false );
                attributeMap.put( tai.getAttribute(), tai );
                if( "adapterbinding".equals( tai.getAttribute() ) 
                &&  tai.getValue() != null )
                    {
                    adapterBindingIsSet = true;
                    }
                }
            // A non-null adapterbinding value ends the method right after the reset, leaving every
            // flag false.
            if( adapterBindingIsSet )
                {
                // if adapter binding is set - all attributes are ignored ...
                return; 
                }
            // Rules for "*" run before the tag's own rules. A later mandatory decision overwrites
            // an earlier one for the same attribute, while fixed and expression flags are only
            // ever set to true, so they accumulate across both passes.
            TagInfo generalTagInfo = s_tags.get( "*" );
            if( generalTagInfo != null )
                {
                processTag( generalTagInfo, attributes, attributeMap );
                }
            if( tagInfo != null )
                {
                processTag( tagInfo, attributes, attributeMap );
                }
            // Runs after both rule passes, so width and height end up not mandatory even when a
            // rule made them mandatory.
            if( locatedInGRIDCOL )
                {
                // inside grid cols width and height is by default not mandatory
                for( int i =0 ; i<attributes.size(); i++ )
                    {
                    ITagAttributeInstance tai = (ITagAttributeInstance)attributes.get( i );
                    if( tai.getAttribute().equals( "width" ))
                        {
                        tai.makeMandatory( false ); 
                        }
                    if( tai.getAttribute().equals( "height" ))
                        {
                        tai.makeMandatory( false ); 
                        }
                    }
                }
            }
        catch( Throwable t )
            {
            // Any exception, for example a list element that is not an ITagAttributeInstance, is
            // logged, and the flags stay as far as they had been updated.
            CLog.L.log( CLog.LL_ERR, "Error happened when updating mandatory attributes.", t );
            }
        }
        
    /**
     * True if the attribute is listed as fixed either under "*" or under the prefixed tag name.
     */
    public static boolean checkIfAttributeIsFix( String tagName, String attributeName )
        {
        if( tagName.indexOf( ':' ) < 0 )
            {
            tagName = "t:" + tagName;
            }
        TagInfo tagInfo = s_tags.get( "*" );
        if( tagInfo != null && tagInfo.i_fixAttributes.contains( attributeName ))
            {
            return true;
            }
        tagInfo = s_tags.get( tagName );
        if( tagInfo != null && tagInfo.i_fixAttributes.contains( attributeName ))
            {
            return true;
            }
        return false;
        }
        
    /**
     * Same lookup as checkIfAttributeIsFix, but against the expression-attribute sets.
     */
    public static boolean checkIfAttributeIsExpression( String tagName, String attributeName )
        {
        if( tagName.indexOf( ':' ) < 0 )
            {
            tagName = "t:" + tagName;
            }
        TagInfo tagInfo = s_tags.get( "*" );
        if( tagInfo != null && tagInfo.i_expressionAttributes.contains( attributeName ))
            {
            return true;
            }
        tagInfo = s_tags.get( tagName );
        if( tagInfo != null && tagInfo.i_expressionAttributes.contains( attributeName ))
            {
            return true;
            }
        return false;
        }
    
    /**
     * The property class name an expression attribute is bound to, from the tag's own rules or
     * else the "*" rules; null if none is defined.
     */
    public static String getPropertyClassName( String tagName, String attributeName )
        {
        // Unlike the two checks above, the tag's own entry is consulted before "*", so a
        // tag-specific class wins over a general one.
        if( tagName.indexOf( ':' ) < 0 )
            {
            tagName = "t:" + tagName;
            }
        TagInfo tagInfo = s_tags.get( tagName );
        if( tagInfo != null && tagInfo.i_propertyClassNames.containsKey( attributeName ))
            {
            return tagInfo.i_propertyClassNames.get( attributeName );
            }
        tagInfo = s_tags.get( "*" );
        if( tagInfo != null )
            {
            return tagInfo.i_propertyClassNames.get( attributeName );
            }
        return null;
        }
    
    /**
     * Applies one TagInfo to every attribute instance. Attributes the rules do not mention keep
     * the flags they already have.
     */
    private static void processTag( TagInfo tagInfo, List<ITagAttributeInstance> attributes, Map<String,ITagAttributeInstance> attributeMap )
        {
        // we check all attributes
        ATTRIBUTE_ANALYSE_LOOP: for( int i = 0 ; i < attributes.size(); i++ )
            {
            ITagAttributeInstance attributeInstance = attributes.get( i );
            if( tagInfo.i_expressionAttributes.contains( attributeInstance.getAttribute() ))
                {
                // if the attribute is defined as being allowed to have an expression as value ...
                attributeInstance.makeEpxressionAttribute( true ); 
                }
            if( tagInfo.i_fixAttributes.contains( attributeInstance.getAttribute() ))
                {
                // if the attribute is defined as being fix ...
                attributeInstance.makeFixAttribute( true ); 
                }
            // Example: rule text has mandatory="false" and notnull="value". If the value attribute
            // has a non-null value, text becomes mandatory; otherwise text gets false from its own
            // flag.
            MandatoryInfo mi = tagInfo.i_mandatories.get( attributeInstance.getAttribute() );
            if( mi != null )
                {
                // if not-null attributes are filled - this attribute will be mandatory
                if( mi.i_notNulls.size() != 0 )
                    {
                    for( Iterator<String> iter = mi.i_notNulls.iterator(); iter.hasNext(); )
                        {
                        String notNull = iter.next();
                        ITagAttributeInstance tai = attributeMap.get( notNull );
                        if( tai != null )
                            {
                            String value = tai.getValue();
                            if( value != null )
                                {
                                attributeInstance.makeMandatory( true ); 
                                // Jumps to the next attribute so the assignment below does not
                                // overwrite the true just set.
                                continue ATTRIBUTE_ANALYSE_LOOP;
                                }
                            }
                        }
                    }
                attributeInstance.makeMandatory( mi.i_mandatory ); 
                }
            }
        }
    }
