// Stand-in for the UI framework's CSS style (the content of a riscstyle*.xml file): global variables with categories and the style classes; written back as that XML.
package org.daltenia.tool;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.daltenia.ccee.util.CloneUtil;

/**
 * File format, read by CSSParser:
 * <pre>
 * &lt;riscstyle&gt;
 *     &lt;variable name="@color1@" value="#ff0000" category="Colors"/&gt;
 *     &lt;class name="button" extends="base"&gt;
 *         &lt;variable name="@border@" value="1px solid @color1@"/&gt;
 *         &lt;style name="border" value="@border@"/&gt;
 *         &lt;risc name="height" value="24"/&gt;
 *         &lt;class name=":hover"&gt; ... &lt;/class&gt;
 *     &lt;/class&gt;
 * &lt;/riscstyle&gt;
 * </pre>
 */
public class CSSStyle implements Serializable
{
    Map<String, String> m_variableValues = new LinkedHashMap<String, String>();
    Map<String, String> m_variableCategories = new LinkedHashMap<String, String>();
    Map<String, CSSStyleClass> m_styleClasses = new LinkedHashMap<String, CSSStyleClass>();

    public Map<String, String> getVariableValues()
    {
        return m_variableValues;
    }

    public Map<String, String> getVariableCategories()
    {
        return m_variableCategories;
    }

    public Map<String, CSSStyleClass> getStyleClasses()
    {
        return m_styleClasses;
    }

    public void addStyleClass(CSSStyleClass styleClass)
    {
        m_styleClasses.put(styleClass.getName(), styleClass);
    }

    public void remoceStyleClass(String name)
    {
        m_styleClasses.remove(name);
    }

    /**
     * A deep copy.
     */
    public CSSStyle createClone()
    {
        return (CSSStyle) CloneUtil.createClone(this);
    }

    public void outputXML(StringBuffer sb)
    {
        sb.append("<riscstyle>\n");
        for (Map.Entry<String, String> entry : m_variableValues.entrySet())
            outputVariable(sb, entry.getKey(), entry.getValue(), m_variableCategories.get(entry.getKey()));
        // a category may stand without a value of this level
        for (Map.Entry<String, String> entry : m_variableCategories.entrySet())
        {
            if (!m_variableValues.containsKey(entry.getKey()))
                outputVariable(sb, entry.getKey(), null, entry.getValue());
        }
        for (CSSStyleClass styleClass : m_styleClasses.values())
            styleClass.outputXML(sb, 1);
        sb.append("</riscstyle>\n");
    }

    private static void outputVariable(StringBuffer sb, String name, String value, String category)
    {
        sb.append("    <variable name=\"").append(escape(name)).append('"');
        if (value != null)
            sb.append(" value=\"").append(escape(value)).append('"');
        if (category != null)
            sb.append(" category=\"").append(escape(category)).append('"');
        sb.append("/>\n");
    }

    static void outputValue(StringBuffer sb, int level, String tag, String name, String value)
    {
        sb.append("    ".repeat(level)).append('<').append(tag).append(" name=\"").append(escape(name)).append('"');
        if (value != null)
            sb.append(" value=\"").append(escape(value)).append('"');
        sb.append("/>\n");
    }

    static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "&#10;");
    }
}
