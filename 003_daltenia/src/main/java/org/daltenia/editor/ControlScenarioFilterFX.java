/*
 * Starts from the ALL filter and blocks further controls and attributes. The implicit super() runs
 * the ALL constructor first, so the entries added here extend its map and sets and replace any
 * entry with the same key.
 */
package org.daltenia.editor;

/**
 * FX filter: extends the ALL filter by further blocked controls and
 * attributes.
 */
public class ControlScenarioFilterFX
    extends ControlScenarioFilterALL
{
    public ControlScenarioFilterFX()
    {
        // Unlisted controls still pass, because the ALL constructor passed false for the flag.
        m_controlFilterInfos.put("t:activex", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:adaptivetoolbar", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:imageanonymizer", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:imageanonymizerdirect", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:jrviewer", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:jrprinter", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:shiftcontainer", new ControlFilterInfo(false));

        // The checkbox would pass anyway; its entry exists to hold the image attributes blocked
        // below.
        m_controlFilterInfos.put("t:checkbox", new ControlFilterInfo(true));

        // Needs the put above first, since get on a missing key returns null.
        m_controlFilterInfos.get("t:checkbox").i_notAcceptedAttributeNames.add("imagetrue");
        m_controlFilterInfos.get("t:checkbox").i_notAcceptedAttributeNames.add("imagefalse");
        m_controlFilterInfos.get("t:checkbox").i_notAcceptedAttributeNames.add("imagenull");

        // Added to the global blocked set inherited from the ALL filter, so these apply to every
        // control.
        m_notAcceptedAttributeNames.add("popupborder");
        m_notAcceptedAttributeNames.add("imageselected");
        m_notAcceptedAttributeNames.add("imagedeselected");
        m_notAcceptedAttributeNames.add("withseparator");
        m_notAcceptedAttributeNames.add("placeholder");
        m_notAcceptedAttributeNames.add("styleseq");
        m_notAcceptedAttributeNames.add("closeclienturl");
        m_notAcceptedAttributeNames.add("extcalendarid");
        m_notAcceptedAttributeNames.add("extcalendarmode");
        m_notAcceptedAttributeNames.add("extcalendarbuffer");
    }
}
