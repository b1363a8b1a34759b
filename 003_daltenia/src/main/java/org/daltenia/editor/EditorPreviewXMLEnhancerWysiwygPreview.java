/*
 * Rewrites a layout XML string for the editor preview so that controls can be grabbed and dropped.
 * Before or inside chosen tags it inserts t:icon elements that carry dragsend and dropreceive
 * attributes. Each insert pass scans the text with indexOf and takes the element's double-quoted
 * id for the icon. It then renames the element itself to XXX plus that id, so the icon reports the
 * original id. Icon paint strings depend on whether the current client type is RISC. Separate
 * methods adjust single attribute values and whole attribute lists of preview nodes.
 */
package org.daltenia.editor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.daltenia.jsfserver.util.HttpSessionAccess;

public class EditorPreviewXMLEnhancerWysiwygPreview 
{
    /**
     * Tag names, with prefix, that checkIfComponentIsAPane treats as panes; filled once by the
     * static block. enhanceValues checks its own separate list of tags.
     */
    static final Set<String> PANE_TAGNAMES = new HashSet<String>();
    
    
    /**
     * The _JAVA paint strings are used when HttpSessionAccess.checkIfCurrentClientTypeIsRisc() is
     * false and the _RISC ones when it is true. ROWICON goes to addIconTagInside, CONTROLICON to
     * addIconTagInfront and ROWICONINFRONT to addRowIconTagInfront.
     */
    static final String BGPAINT_ROWICON_JAVA                 = "polygon(0,0,6,0,0,6,#FF000080,#FF000080,vertical);polygon(0,100%,6,100%,0,100%-6,#FF000080,#FF000080,vertical);line(0,0,0,100%,1,#00000040);line(0,0,9,0,1,#00000040);line(0,100%,9,100%,1,#00000040)";
    static final String BGPAINT_CONTROLICON_JAVA              = "polygon(0,0,6,0,0,6,#80808080,#80808080,vertical);polygon(0,100%,6,100%,0,100%-6,#80808080,#80808080,vertical);line(0,0,0,100%,1,#00000040);line(0,0,8,0,1,#00000040);line(0,100%,8,100%,1,#00000040)";
    static final String BGPAINT_ROWICONINFRONT_JAVA           = "polygon(0,0,6,0,0,6,#FF000080,#FF000080,vertical);polygon(100%,0,100%-6,0,100%,6,#FF000080,#FF000080,vertical);line(0,0,100%,0,1,#00000040);line(0,0,0,5,1,#00000040);line(100%,0,100%,5,1,#00000040)";
    
    static final String BGPAINT_ROWICON_RISC                  = "bgbackground(#A0A0A0,#606060,vertical)";
    static final String BGPAINT_CONTROLICON_RISC              = "bgbackground(#A00000,#600000,horizontal)";
    static final String BGPAINT_ROWICONINFRONT_RISC           = "bgbackground(#00A000,#006000,vertical)";

    static
    {
        PANE_TAGNAMES.add("t:pane");
        PANE_TAGNAMES.add("t:foldablepane");
        PANE_TAGNAMES.add("t:foldableverticalpane");
        PANE_TAGNAMES.add("t:scrollpane");
        PANE_TAGNAMES.add("t:shadowedpane");
        PANE_TAGNAMES.add("t:splitpanesplit");
        PANE_TAGNAMES.add("t:tabbedpanetab");
        PANE_TAGNAMES.add("t:sizeablepane");
        PANE_TAGNAMES.add("t:colsynchedpane");
    }
    
    
    static public String enhanceXMLForPreview(
        String xml
        )
    {
        int currentIndex = -1;
        
        int iconId = 0;
        
        // The search pattern ends in a space, so "<t:row " never matches "<t:rowline " and the
        // like, and a tag written with no attributes at all is not touched.
        xml = addIconTagInside(xml, "t:row");
        xml = addIconTagInside(xml, "t:colsynchedrow");

        // These tags get a separate t:row holding the icon, placed before the element.
        xml = addRowIconTagInfront(xml, "t:rowdistance");
        xml = addRowIconTagInfront(xml, "t:rowline");
        xml = addRowIconTagInfront(xml, "t:rowdynamiccontent");
        xml = addRowIconTagInfront(xml, "t:rowinclude");
        xml = addRowIconTagInfront(xml, "t:rowpagebeaninclude");
        
        // These tags get a bare icon, not wrapped in a row, placed directly before the element.
        xml = addIconTagInfront(xml, "t:arraygrid");
        xml = addIconTagInfront(xml, "t:tabbedline");
        xml = addIconTagInfront(xml, "t:tabbedlinevertical");
        
        xml = addIconTagInfront(xml, "t:colline");
        
        xml = addIconTagInfront(xml, "t:chart");
        
        return xml;
        
    }

    private static String addRowIconTagInsideAsRow(String xml, String tagName) 
    {
        int currentIndex = -1;
        int tagLength = tagName.length();
        while(true)
        {
            boolean tagEndedWithSlash = false;

            int tagStartIndex = xml.indexOf("<" + tagName + " ", currentIndex+1);
            int tagEndIndex = xml.indexOf(">", tagStartIndex);
            if(tagStartIndex < 0)
                return xml;
            if(xml.charAt(tagEndIndex-1) == '/')
                tagEndedWithSlash = true;
            
            int idStartIndex = xml.indexOf("id=\"", tagStartIndex);
            int idEndIndex = xml.indexOf("\"", idStartIndex+5);
            String id = xml.substring(idStartIndex+4, idEndIndex);
            
            String dragsend= "dragsend='cceditor_previewcontrols:" + id + "'";
            String dropreceive = "dropreceive='cceditor_previewcontrols:horizontalsplit;cceditor_newcol:horizontalsplit;cceditor_newrow:horizontalsplit'";
            
            xml = xml.substring(0, idStartIndex+4) + "XXX" + xml.substring(idStartIndex+4);
            tagEndIndex += 3;
            
            String iconXML = null;
            iconXML = "<t:row id='YYY" + id + "'><t:icon " + dragsend + " " + dropreceive + " tooltip='" + tagName + "' width='1000%;25' height='8' id='" + id + "'" + " bgpaint='rectangle(0,0,8,6,#00FF0080);line(0,0,100%,0,1,#00000040);line(0,0,0,5,1,#00000040);line(100%,0,100%,5,1,#00000040)' rowalignmenty='top' stylevariant='cceditordesignview'" + "/></t:row>";

            if(!tagEndedWithSlash)
                xml = xml.substring(0, tagEndIndex+1) + iconXML + xml.substring(tagEndIndex+1);
            else
                xml = xml.substring(0, tagEndIndex-1) + ">" + iconXML + "</" + tagName + ">" + xml.substring(tagEndIndex+1);
            
            currentIndex = tagStartIndex+1+3+iconXML.length();

        }
    }
    
    /**
     * Inserts a t:row before every start tag of tagName. The row has id YYY plus the element's id
     * and wraps an icon that takes the element's own id. The element is renamed to XXX plus its
     * id. The icon accepts preview controls and new rows as vertical splits.
     */
    private static String addRowIconTagInfront(String xml, String tagName) 
    {
        int currentIndex = -1;
        int tagLength = tagName.length();
        while(true)
        {
            int rowTagStartIndex = xml.indexOf("<" + tagName + " ", currentIndex+1);
            if(rowTagStartIndex < 0)
                return xml;
            
            // The id is the first id=" after the tag start and must be double quoted; the value
            // runs from just past the quote to the next quote.
            int rowIdStartIndex = xml.indexOf("id=\"", rowTagStartIndex);
            int rowIdEndIndex = xml.indexOf("\"", rowIdStartIndex+5);
            String rowId = xml.substring(rowIdStartIndex+4, rowIdEndIndex);
            
            String dragsend= "dragsend='cceditor_previewcontrols:" + rowId + "'"
                    + " dropreceive='cceditor_previewcontrols:verticalsplit;cceditor_newrow:verticalsplit'";
            
            // Done before the icon insert, whose position rowTagStartIndex lies before the id and
            // so is not shifted by the three added characters.
            xml = xml.substring(0, rowIdStartIndex+4) + "XXX" + xml.substring(rowIdStartIndex+4);
            
            String iconXML = null;
            iconXML = "<t:row id='YYY" + rowId + "'><t:icon " + dragsend + " tooltip='" + tagName + "' width='1000%;10' height='8' id='" + rowId + "'" + " bgpaint='" + (HttpSessionAccess.checkIfCurrentClientTypeIsRisc() ? BGPAINT_ROWICONINFRONT_RISC : BGPAINT_ROWICONINFRONT_JAVA) + "' rowalignmenty='top' stylevariant='cceditordesignview'" + "/></t:row>";

            xml = xml.substring(0, rowTagStartIndex) + iconXML + xml.substring(rowTagStartIndex);
            
            // The element moved right by the icon's length, so the next search must start past its
            // "<". Example: a tag at 100 with a 300-character icon now starts at 400, and the
            // search resumes at 405.
            currentIndex = rowTagStartIndex+1+3+iconXML.length();

        }
    }
    
    /**
     * Same scan as addRowIconTagInfront, but the icon goes bare before the element and accepts new
     * columns instead of new rows.
     */
    private static String addIconTagInfront(String xml, String tagName) 
    {
        int currentIndex = -1;
        int tagLength = tagName.length();
        while(true)
        {
            int tagStartIndex = xml.indexOf("<" + tagName + " ", currentIndex+1);
            if(tagStartIndex < 0)
                return xml;
            
            int idStartIndex = xml.indexOf("id=\"", tagStartIndex);
            int idEndIndex = xml.indexOf("\"", idStartIndex+5);
            String id = xml.substring(idStartIndex+4, idEndIndex);
            
            String dragsend= "dragsend='cceditor_previewcontrols:" + id + "'"
                    + " dropreceive='cceditor_previewcontrols:verticalsplit;cceditor_newcol:verticalsplit'";
            
            xml = xml.substring(0, idStartIndex+4) + "XXX" + xml.substring(idStartIndex+4);
            
            String iconXML = null;
            iconXML = "<t:icon " + dragsend + " tooltip='" + tagName + "' width='6' height='1000%;10' id='" + id + "'" + " bgpaint='" + (HttpSessionAccess.checkIfCurrentClientTypeIsRisc() ? BGPAINT_CONTROLICON_RISC : BGPAINT_CONTROLICON_JAVA) + "' rowalignmenty='top' stylevariant='cceditordesignview'" + "/>";

            xml = xml.substring(0, tagStartIndex) + iconXML + xml.substring(tagStartIndex);
            
            currentIndex = tagStartIndex+1+3+iconXML.length();
        }
    }
    
    /**
     * Puts the icon as first child of every tagName element. A self-closing tag becomes an
     * open/close pair around the icon, so <t:row id="r1"/> turns into <t:row id="XXXr1"><t:icon
     * .../></t:row>.
     */
    private static String addIconTagInside(String xml, String tagName) 
    {
        int currentIndex = -1;
        int tagLength = tagName.length();
        while(true)
        {

            int rowTagStartIndex = xml.indexOf("<" + tagName + " ", currentIndex+1);
            if(rowTagStartIndex < 0)
                return xml;
            
            int rowIdStartIndex = xml.indexOf("id=\"", rowTagStartIndex);
            int rowIdEndIndex = xml.indexOf("\"", rowIdStartIndex+5);
            String rowId = xml.substring(rowIdStartIndex+4, rowIdEndIndex);
            
            String dragsend= "dragsend='cceditor_previewcontrols:" + rowId + "'"
                    + " dropreceive='cceditor_previewcontrols:verticalsplit;cceditor_newrow:verticalsplit;cceditor_newcol:verticalsplit'";
            
            // The first > after the tag start ends the start tag; the character before it tells
            // whether the element is self-closing.
            int rowTagCloseIndex = xml.indexOf(">", rowTagStartIndex);
            char c = xml.charAt(rowTagCloseIndex-1);
            
            String iconXML = null;
            iconXML = "<t:icon " + dragsend + " tooltip='" + tagName + "' width='12' height='1000%;12' id='" + rowId + "'" + " bgpaint='" + (HttpSessionAccess.checkIfCurrentClientTypeIsRisc() ? BGPAINT_ROWICON_RISC : BGPAINT_ROWICON_JAVA) + "' rowalignmenty='top' stylevariant='cceditordesignview'" + "/>";

            if(c != '/')
                xml = xml.substring(0, rowTagCloseIndex+1) + iconXML + xml.substring(rowTagCloseIndex+1);
            else
                xml = xml.substring(0, rowTagCloseIndex-1) + ">" + iconXML + "</" + tagName + ">" + xml.substring(rowTagCloseIndex+1);
            
            // Renamed only after the icon insert, because rowTagCloseIndex was computed on the
            // unshifted text. The icon lands after the id, so rowIdStartIndex is still right.
            xml = xml.substring(0, rowIdStartIndex+4) + "XXX" + xml.substring(rowIdStartIndex+4);
            
            // The element's "<" lies before the old > position, so the same element is not found
            // again. For the two tag names passed in, the inserted t:icon does not match the
            // pattern.
            currentIndex = rowTagCloseIndex;
        }
    }
    
    /**
     * popupmenu and enabled become null, dragsend becomes the node id with the preview prefix, and
     * dropreceive is built from the tag. Other values pass through, except on coldistance nodes.
     */
    static public String enhanceValue(
        Editor.ControlNode controlNode,
        String attribute,
        String value
        )
    {
        if("popupmenu".equals(attribute))
        {
            value = null;
        }
        else
        if("enabled".equals(attribute))
        {
            value = null;
        }
        else
        if("dragsend".equals(attribute))
        {
            value = "cceditor_previewcontrols:" + controlNode.getId();
        }
        else
        if("dropreceive".equals(attribute))
        {
            // The base accepts preview controls as a horizontal split. The branches below either
            // replace it (t:rowbodypane, t:paintarea) or append new-row and new-column targets.
            // Example: t:scrollpane is in PANE_TAGNAMES and gets
            // cceditor_previewcontrols:horizontalsplit;cceditor_newcol:horizontalsplit;cceditor_newrow:verticalsplit.
            value = "cceditor_previewcontrols:horizontalsplit";
            if(controlNode.getTag().equals("t:rowbodypane"))
            {
                value = "cceditor_newrow:verticalsplit";
            }
            else
            if(controlNode.getTag().equals("t:paintarea"))
            {
                value = "cceditor_newcol";
            }
            else
            if(controlNode.getTagName().startsWith("row"))
            {
                value = value + ";cceditor_newrow:horizontalsplit;cceditor_newcol:horizontalsplit";
            }
            else
            if(checkIfComponentIsAPane(controlNode.getTag()))
            {
                value = value + ";cceditor_newcol:horizontalsplit;cceditor_newrow:verticalsplit";
            }
            else
            {
                value = value + ";cceditor_newcol:horizontalsplit";
            }
        }
        // Checked apart from the chain above, so on coldistance nodes bgpaint and height are
        // overridden whatever they held.
        if("coldistance".equals(controlNode.getTagName()))
        {
            if("bgpaint".equals(attribute))
            {
                value = "rectangle(0,0,100%,100%,#00000018)";
            }
            if("height".equals(attribute))
            {
                value = "-1000";
            }
        }
        return value;
    }
    
    /**
     * A tag is a pane if it is in PANE_TAGNAMES or, when its prefix is not t, if
     * ControlArrangement allows t:row below it. The tag must contain ':'; otherwise indexOf gives
     * -1 and substring throws.
     */
    static private boolean checkIfComponentIsAPane(
        String tagName
        )
    {
        boolean result = PANE_TAGNAMES.contains(tagName);
        if(result == true)
            return true;
        
        int index = tagName.indexOf(':');
        String prefix = tagName.substring(0, index);
        String componentName = tagName.substring(index+1);
        
        if(prefix.equals("t") == false)
        {
            List<String> belows = ControlArrangement.getBelows(tagName);
            if(belows != null)
            {
                return belows.contains("t:row");
            }
        }
        
        return false;
    }
    
    /**
     * Any change is made on a copy from cloneValues, so the caller's list and entries stay
     * unchanged. When nothing applies, the given list itself is returned.
     */
    static public List<? extends Editor.AttributeValueBase> enhanceValues(
        Editor.ControlNode controlNode,
        List<? extends Editor.AttributeValueBase> attributes        
        )
    {
        if(controlNode.getTag().equals("t:icon"))
        {
            // Both image and text must be in the list; getAttributeValue returns null for a
            // missing name and getValue would then throw.
            Editor.AttributeValueBase imageAV = getAttributeValue(attributes, "image");
            Editor.AttributeValueBase textAV =  getAttributeValue(attributes, "text");
                    
            if(    imageAV.getValue() == null
                && textAV.getValue() == null)
            {
                // Only the copy gets the placeholder text (icon).
                List<Editor.AttributeValueBase> result = cloneValues(attributes);
                getAttributeValue(result, "text").setValue("(icon)");
                return result;
            }
        }
        else
        if(   controlNode.getTag().equals("t:pane")
           || controlNode.getTag().equals("t:scrollpane")
           || controlNode.getTag().equals("t:splitpane")
           || controlNode.getTag().equals("t:tabbedpanetab")
           || controlNode.getTag().equals("t:shadowedpane")
           || controlNode.getTag().equals("t:animatedpane")
           || controlNode.getTag().equals("t:fixgrid")           
           || controlNode.getTag().equals("t:colsynchedpane")           
           )
        {
            List<Editor.AttributeValueBase> result = cloneValues(attributes);
            // A component without border or padding makes getAttributeValue return null, so
            // setValue throws. Each is caught on its own, so the other setting still applies.
            try
            {
                getAttributeValue(result, "border").setValue("color:#80000080;top:1;bottom:0;right:0;left:10");
            }
            catch(Throwable t)
            {
                // border not defined for component
            }
            try
            {
                getAttributeValue(result, "padding").setValue("top:10;left:0;right:0;bottom:0");
            }
            catch(Throwable t)
            {
                // padding not defined for component
            }
            return result;
        }
        return attributes;
    }    
    
    /**
     * Builds new entries in the same order, carrying over only attribute name and value.
     */
    static private List<Editor.AttributeValueBase> cloneValues(
        List<? extends Editor.AttributeValueBase> attributes
        )
    {
        List<Editor.AttributeValueBase> result = new ArrayList<Editor.AttributeValueBase>();
        for(Editor.AttributeValueBase av: attributes)
        {
            Editor.AttributeValueBase newAV = new Editor.AttributeValueBase();
            newAV.setAttribute(av.getAttribute());
            newAV.setValue(av.getValue());
            result.add(newAV);
        }
        return result;
    }
    
    /**
     * Linear search for the first entry with the given attribute name; null when none has it.
     */
    static private Editor.AttributeValueBase getAttributeValue(
        List<? extends Editor.AttributeValueBase> attributes,
        String attribute
        )
    {
        for(Editor.AttributeValueBase av: attributes)
        {
            if(av.getAttribute().equals(attribute))
                return av;
        }
        return null;
    }

}
