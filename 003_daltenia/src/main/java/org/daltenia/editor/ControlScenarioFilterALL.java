/*
 * Accepts every control except the ones with a blocking entry, and blocks a fixed set of
 * attributes for all controls plus a few per grid or include control. Because the super
 * constructor is called with false, a control missing from the map is accepted, so the blocking
 * entries do the control filtering. The accepting entries exist to carry attribute rules for their
 * control.
 */
package org.daltenia.editor;

/**
 * Filter that accepts all controls except the ones explicitly blocked, and
 * blocks the listed attributes.
 */
public class ControlScenarioFilterALL
    extends ControlScenarioFilter
{
    public ControlScenarioFilterALL()
    {
        // False means unlisted controls pass, so only the entries with false below remove
        // controls.
        super(false);

        m_controlFilterInfos.put("t:ccfedit", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:adaptivetilecontainer", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:animateicon", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:animatelinkvertical", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:animatedpane", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:appletcontextshowdocument", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:callserveroninactivity", new ControlFilterInfo(false));
        // Putting "t:ccfedit" again replaces the earlier entry with an equal one, so the map holds
        // it once.
        m_controlFilterInfos.put("t:ccfedit", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:dummy", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:dummyserverside", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:foldablepopupinclude", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:htpageaddons1", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:htpageaddons2", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:iconseptext", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:pageaddons", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:pagetypeandroid", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:statusbaraspopup", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:rowdemobodypane", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:triplepane", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:windowfocusinfo", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:zfxtest", new ControlFilterInfo(false));

        // These controls would pass anyway; their entries exist to hold the per-control blocked
        // attributes added below.
        m_controlFilterInfos.put("t:arraygrid", new ControlFilterInfo(true));
        m_controlFilterInfos.put("t:fixgrid", new ControlFilterInfo(true));
        m_controlFilterInfos.put("t:spangrid", new ControlFilterInfo(true));
        m_controlFilterInfos.put("t:rowpagebeaninclude", new ControlFilterInfo(true));

        // These lookups depend on the puts above, since get on a missing key returns null.
        // Example: "t:arraygrid" with "actionListener" is rejected, while "t:button" with
        // "actionListener" passes.
        m_controlFilterInfos.get("t:arraygrid").i_notAcceptedAttributeNames.add("actionListener");
        m_controlFilterInfos.get("t:fixgrid").i_notAcceptedAttributeNames.add("actionListener");
        m_controlFilterInfos.get("t:spangrid").i_notAcceptedAttributeNames.add("actionListener");
        m_controlFilterInfos.get("t:rowpagebeaninclude").i_notAcceptedAttributeNames.add("page");

        // Blocked for every control, unless a control's own accepted set names the attribute.
        m_notAcceptedAttributeNames.add("autocloseduration");
        m_notAcceptedAttributeNames.add("clientvaluereference");
        m_notAcceptedAttributeNames.add("changecounter");
        m_notAcceptedAttributeNames.add("componentbinding");
        m_notAcceptedAttributeNames.add("withdeltamgmt");
        m_notAcceptedAttributeNames.add("triggereread");
        m_notAcceptedAttributeNames.add("labelmultiline");
    }
}
