// Stand-in for the UI framework's CSS style class: name, extended class, variables, CSS properties, client (RISC) values and nested classes, each kept in file order.
package org.daltenia.tool;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class CSSStyleClass implements Serializable
{
    String m_name;
    String m_extends;
    Map<String, String> m_variableValues = new LinkedHashMap<String, String>();
    Map<String, CSSStyleClassStyle> m_styleInfos = new LinkedHashMap<String, CSSStyleClassStyle>();
    Map<String, CSSStyleClassRISCInfo> m_riscInfos = new LinkedHashMap<String, CSSStyleClassRISCInfo>();
    Map<String, CSSStyleClass> m_subClasses = new LinkedHashMap<String, CSSStyleClass>();

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    /**
     * Name of the top-level class this one extends, null for none.
     */
    public String getExtends()
    {
        return m_extends;
    }

    public void setExtends(String value)
    {
        m_extends = value;
    }

    public Map<String, String> getVariableValues()
    {
        return m_variableValues;
    }

    public Map<String, CSSStyleClassStyle> getStyleInfos()
    {
        return m_styleInfos;
    }

    public void addStyle(CSSStyleClassStyle style)
    {
        m_styleInfos.put(style.getName(), style);
    }

    public Map<String, CSSStyleClassRISCInfo> getRiscInfos()
    {
        return m_riscInfos;
    }

    public void addRISCInfo(CSSStyleClassRISCInfo riscInfo)
    {
        m_riscInfos.put(riscInfo.getName(), riscInfo);
    }

    /**
     * Nested classes by name; a nested name is appended to its parent's (e.g. ":hover", " .label").
     */
    public Map<String, CSSStyleClass> getSubClasses()
    {
        return m_subClasses;
    }

    public void addSubClass(CSSStyleClass subClass)
    {
        m_subClasses.put(subClass.getName(), subClass);
    }

    void outputXML(StringBuffer sb, int level)
    {
        String indent = "    ".repeat(level);
        sb.append(indent).append("<class name=\"").append(CSSStyle.escape(m_name)).append('"');
        if (m_extends != null)
            sb.append(" extends=\"").append(CSSStyle.escape(m_extends)).append('"');
        sb.append(">\n");
        for (Map.Entry<String, String> entry : m_variableValues.entrySet())
            CSSStyle.outputValue(sb, level + 1, "variable", entry.getKey(), entry.getValue());
        for (CSSStyleClassStyle style : m_styleInfos.values())
            CSSStyle.outputValue(sb, level + 1, "style", style.getName(), style.getValue());
        for (CSSStyleClassRISCInfo riscInfo : m_riscInfos.values())
            CSSStyle.outputValue(sb, level + 1, "risc", riscInfo.getName(), riscInfo.getValue());
        for (CSSStyleClass subClass : m_subClasses.values())
            subClass.outputXML(sb, level + 1);
        sb.append(indent).append("</class>\n");
    }
}
