/*
 * Restricts the editor to a fixed list of controls and blocks a set of attributes for all of them.
 * The super constructor is called with true, so any control without an entry, such as "t:activex",
 * is rejected by checkIfControlIsSupported. Every entry here is built with the no-argument
 * constructor, so it accepts its control and has empty attribute sets. As a result, attribute
 * decisions for these controls fall through to the global blocked set alone. Adding a control
 * means adding a put here; removing one means deleting its line.
 */
package org.daltenia.editor;

/**
 * Android filter: only the listed controls are accepted, the listed
 * attributes are blocked.
 */
public class ControlScenarioFilterAndroid
    extends ControlScenarioFilter
{
    public ControlScenarioFilterAndroid()
    {
        // True makes this map a whitelist: only controls with an accepting entry pass.
        super(true);

        // Each entry accepts the control and adds no attribute rules of its own.
        m_controlFilterInfos.put("t:arraygrid", new ControlFilterInfo());
        m_controlFilterInfos.put("t:browser", new ControlFilterInfo());
        m_controlFilterInfos.put("t:button", new ControlFilterInfo());
        m_controlFilterInfos.put("t:calendar", new ControlFilterInfo());
        m_controlFilterInfos.put("t:calendarfield", new ControlFilterInfo());
        m_controlFilterInfos.put("t:captureanimator", new ControlFilterInfo());
        m_controlFilterInfos.put("t:checkbox", new ControlFilterInfo());
        m_controlFilterInfos.put("t:clock", new ControlFilterInfo());
        m_controlFilterInfos.put("t:coldistance", new ControlFilterInfo());
        m_controlFilterInfos.put("t:colline", new ControlFilterInfo());
        m_controlFilterInfos.put("t:combobox", new ControlFilterInfo());
        m_controlFilterInfos.put("t:comboboxitem", new ControlFilterInfo());
        m_controlFilterInfos.put("t:combofield", new ControlFilterInfo());
        m_controlFilterInfos.put("t:dynamiccontent", new ControlFilterInfo());
        m_controlFilterInfos.put("t:field", new ControlFilterInfo());
        m_controlFilterInfos.put("t:fixgrid", new ControlFilterInfo());
        m_controlFilterInfos.put("t:formattedfield", new ControlFilterInfo());
        m_controlFilterInfos.put("t:gridcol", new ControlFilterInfo());
        m_controlFilterInfos.put("t:gridfooter", new ControlFilterInfo());
        m_controlFilterInfos.put("t:gridheader", new ControlFilterInfo());
        m_controlFilterInfos.put("t:gridrowselector", new ControlFilterInfo());
        m_controlFilterInfos.put("t:icon", new ControlFilterInfo());
        m_controlFilterInfos.put("t:image", new ControlFilterInfo());
        m_controlFilterInfos.put("t:label", new ControlFilterInfo());
        m_controlFilterInfos.put("t:labelvertical", new ControlFilterInfo());
        m_controlFilterInfos.put("t:linkvertical", new ControlFilterInfo());
        m_controlFilterInfos.put("t:outlookbar", new ControlFilterInfo());
        m_controlFilterInfos.put("t:outlookbarcontent", new ControlFilterInfo());
        m_controlFilterInfos.put("t:outlookbaritem", new ControlFilterInfo());
        m_controlFilterInfos.put("t:paintarea", new ControlFilterInfo());
        m_controlFilterInfos.put("t:paintareaitem", new ControlFilterInfo());
        m_controlFilterInfos.put("t:paintareapaneitem", new ControlFilterInfo());
        m_controlFilterInfos.put("t:pane", new ControlFilterInfo());
        m_controlFilterInfos.put("t:password", new ControlFilterInfo());
        m_controlFilterInfos.put("t:radiobutton", new ControlFilterInfo());
        m_controlFilterInfos.put("t:reloadbutton", new ControlFilterInfo());
        m_controlFilterInfos.put("t:rowdistance", new ControlFilterInfo());
        m_controlFilterInfos.put("t:rowdynamiccontent", new ControlFilterInfo());
        m_controlFilterInfos.put("t:rowline", new ControlFilterInfo());
        // Both "t:row" and the row-related tags around it are listed by full name, because the map
        // is matched exactly and no prefix rule applies.
        m_controlFilterInfos.put("t:row", new ControlFilterInfo());
        m_controlFilterInfos.put("t:rowinclude", new ControlFilterInfo());
        m_controlFilterInfos.put("t:rowpagebeaninclude", new ControlFilterInfo());
        m_controlFilterInfos.put("t:scrollpane", new ControlFilterInfo());
        m_controlFilterInfos.put("t:splitpane", new ControlFilterInfo());
        m_controlFilterInfos.put("t:splitpanesplit", new ControlFilterInfo());
        m_controlFilterInfos.put("t:systemicon", new ControlFilterInfo());
        m_controlFilterInfos.put("t:tabbedline", new ControlFilterInfo());
        m_controlFilterInfos.put("t:tabbedlinetab", new ControlFilterInfo());
        m_controlFilterInfos.put("t:tabbedpane", new ControlFilterInfo());
        m_controlFilterInfos.put("t:tabbedpanetab", new ControlFilterInfo());
        m_controlFilterInfos.put("t:textarea", new ControlFilterInfo());
        m_controlFilterInfos.put("t:textpane", new ControlFilterInfo());
        m_controlFilterInfos.put("t:toggle", new ControlFilterInfo());
        m_controlFilterInfos.put("t:touchsignature", new ControlFilterInfo());
        m_controlFilterInfos.put("t:treenode", new ControlFilterInfo());

        // Since no entry has its own accepted set, these names are rejected for every listed
        // control. Example: "t:field" with "regex" is rejected, while "t:field" with a name not
        // listed here passes.
        m_notAcceptedAttributeNames.add("clientname");
        m_notAcceptedAttributeNames.add("clientvaluereference");
        m_notAcceptedAttributeNames.add("colspan");
        m_notAcceptedAttributeNames.add("dragsend");
        m_notAcceptedAttributeNames.add("dropreceive");
        m_notAcceptedAttributeNames.add("flusharea");
        m_notAcceptedAttributeNames.add("focusdrawborder");
        m_notAcceptedAttributeNames.add("focussequence");
        m_notAcceptedAttributeNames.add("helpid");
        m_notAcceptedAttributeNames.add("popupmenu");
        m_notAcceptedAttributeNames.add("popupmenuloadroundtrip");
        m_notAcceptedAttributeNames.add("regex");
        m_notAcceptedAttributeNames.add("regexhint");
        m_notAcceptedAttributeNames.add("regexmode");
        m_notAcceptedAttributeNames.add("scrollbartype");
        m_notAcceptedAttributeNames.add("selectallwhenfocussed");
        m_notAcceptedAttributeNames.add("tabonenter");
        m_notAcceptedAttributeNames.add("tabonenteralwaysflush");
        m_notAcceptedAttributeNames.add("touchlayout");
        m_notAcceptedAttributeNames.add("touchopenonfocus");
        m_notAcceptedAttributeNames.add("uppercase");
        m_notAcceptedAttributeNames.add("userhint");
        // "x" and "y" are plain entries matched exactly like the others, so attributes that only
        // start with these letters still pass.
        m_notAcceptedAttributeNames.add("x");
        m_notAcceptedAttributeNames.add("y");
    }
}
