/*
 * Sets up a Swing-specific control filter by filling, in the constructor, the filter tables
 * inherited from ControlScenarioFilterALL, so the tables are complete as soon as the object
 * exists. Per-control entries go into m_controlFilterInfos keyed by tag name such as "t:label",
 * each holding a boolean flag and an optional list of rejected attribute names. Attribute names
 * rejected for every control go into m_notAcceptedAttributeNames.
 */
package org.daltenia.editor;

public class ControlScenarioFilterSwing extends ControlScenarioFilterALL {
    /**
     * The implicit super() call runs first, so the parent's tables exist before this constructor
     * adds to them.
     */
    public ControlScenarioFilterSwing() {
        // here we filter out controls that are not supported
        m_controlFilterInfos.put("t:adaptivetoolbar", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:clientfocuslistener", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:panewithshade", new ControlFilterInfo(false));        
        m_controlFilterInfos.put("t:stackedpane", new ControlFilterInfo(false));        
        m_controlFilterInfos.put("t:stackedpaneitem", new ControlFilterInfo(false));        
        m_controlFilterInfos.put("t:coloricon", new ControlFilterInfo(false));        
        m_controlFilterInfos.put("t:touchselector", new ControlFilterInfo(false));        
        
        // here we specify controls and restrict some of their attributes
        m_controlFilterInfos.put("t:label", new ControlFilterInfo(true));
        // Each get relies on the put just above it for the same key; if the two key strings
        // differed, get would find no entry and the add call would fail.
        m_controlFilterInfos.get("t:label").i_notAcceptedAttributeNames.add("linewrap");
        m_controlFilterInfos.put("t:password", new ControlFilterInfo(true));
        m_controlFilterInfos.get("t:password").i_notAcceptedAttributeNames.add("image");
        m_controlFilterInfos.get("t:password").i_notAcceptedAttributeNames.add("showtexticon");
        m_controlFilterInfos.put("t:browser", new ControlFilterInfo(true));
        m_controlFilterInfos.get("t:browser").i_notAcceptedAttributeNames.add("highlightid");
        m_controlFilterInfos.get("t:browser").i_notAcceptedAttributeNames.add("triggerprint");
        m_controlFilterInfos.put("t:image", new ControlFilterInfo(true));
        m_controlFilterInfos.get("t:image").i_notAcceptedAttributeNames.add("imageheight");
        m_controlFilterInfos.get("t:image").i_notAcceptedAttributeNames.add("imagewidth");
        m_controlFilterInfos.put("t:paintareaitem", new ControlFilterInfo(true));
        m_controlFilterInfos.get("t:paintareaitem").i_notAcceptedAttributeNames.add("selected");
        // shiftcontainer is registered with false and no attribute list, the same form as the
        // unsupported controls in the first group, although it sits among the restricted ones.
        m_controlFilterInfos.put("t:shiftcontainer", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:toggle", new ControlFilterInfo(true));
        // toggle rejects imageborder here, and imageborder is also in the global list below, so
        // toggle rejects it through either list.
        m_controlFilterInfos.get("t:toggle").i_notAcceptedAttributeNames.add("imageborder");
        m_controlFilterInfos.get("t:toggle").i_notAcceptedAttributeNames.add("imagewidth");
        m_controlFilterInfos.get("t:toggle").i_notAcceptedAttributeNames.add("imageheight");
        
        // here we specify attributes which are not accepted for any control
        m_notAcceptedAttributeNames.add("rounding");
        // Unlike the per-control lists, these names are tied to no tag key, so no get call and no
        // prior put are needed.
        m_notAcceptedAttributeNames.add("animatechangeofsize");
        m_notAcceptedAttributeNames.add("borderdashing");
        m_notAcceptedAttributeNames.add("defaultzoomlevel");
        m_notAcceptedAttributeNames.add("styleseq");
        m_notAcceptedAttributeNames.add("fxstyleseq");
        m_notAcceptedAttributeNames.add("fxstyleseqinner");
        m_notAcceptedAttributeNames.add("fxstyleseqlabel");
        m_notAcceptedAttributeNames.add("fxstyleseqitems");
        m_notAcceptedAttributeNames.add("fxstyleseqtabs");
        m_notAcceptedAttributeNames.add("fxstyleseqoverride");
        m_notAcceptedAttributeNames.add("styleseq");
        m_notAcceptedAttributeNames.add("rolloverbgpaint");
        m_notAcceptedAttributeNames.add("userhinttrigger");
        m_notAcceptedAttributeNames.add("scrollbydragdrop");
        m_notAcceptedAttributeNames.add("withnavigationkeys");
        m_notAcceptedAttributeNames.add("withremoveicon");
        m_notAcceptedAttributeNames.add("withrangeselection");
        m_notAcceptedAttributeNames.add("minsize");
        m_notAcceptedAttributeNames.add("maxsize");
        m_notAcceptedAttributeNames.add("fixscrollbarsizing");
        m_notAcceptedAttributeNames.add("columnresizingalwaysshowtitle");
        m_notAcceptedAttributeNames.add("imageborder");
        m_notAcceptedAttributeNames.add("touchlayoutmin");
        m_notAcceptedAttributeNames.add("closeclienturl");
        m_notAcceptedAttributeNames.add("avoiditemanimation");

    }
}
