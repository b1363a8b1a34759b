// Stand-in for the UI framework's client (RISC) value of a style class: name and value, written to the CSS as custom property "--name".
package org.daltenia.tool;

import java.io.Serializable;

public class CSSStyleClassRISCInfo implements Serializable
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
