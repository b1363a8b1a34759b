package org.daltenia.editor;

/**
 * RISC filter (browser client): extends the ALL filter by the controls and attributes that only
 * the Java desktop clients render.
 */
public class ControlScenarioFilterRISC
    extends ControlScenarioFilterALL
{
    public ControlScenarioFilterRISC()
    {
        // Windows ActiveX and the Java report viewer/printer run inside a desktop client only.
        m_controlFilterInfos.put("t:activex", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:jrviewer", new ControlFilterInfo(false));
        m_controlFilterInfos.put("t:jrprinter", new ControlFilterInfo(false));

        // The FX style sequences are read by the FX client only.
        m_notAcceptedAttributeNames.add("fxstyleseq");
        m_notAcceptedAttributeNames.add("fxstyleseqinner");
        m_notAcceptedAttributeNames.add("fxstyleseqlabel");
        m_notAcceptedAttributeNames.add("fxstyleseqitems");
        m_notAcceptedAttributeNames.add("fxstyleseqtabs");
        m_notAcceptedAttributeNames.add("fxstyleseqoverride");
    }
}
