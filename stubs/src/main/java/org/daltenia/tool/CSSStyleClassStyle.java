// Stand-in for the UI framework's CSS property of a style class: name and value (e.g. "background-color", "@color1@").
package org.daltenia.tool;

import java.io.Serializable;

public class CSSStyleClassStyle implements Serializable
{
    String m_name;
    String m_value;

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public String getValue()
    {
        return m_value;
    }

    public void setValue(String value)
    {
        m_value = value;
    }
}
