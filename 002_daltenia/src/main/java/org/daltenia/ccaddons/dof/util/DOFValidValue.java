package org.daltenia.ccaddons.dof.util;

/**
 * One valid value of a property: the value and the text shown for it.
 */
public class DOFValidValue
{
    String m_value;

    String m_text;

    public String getValue()
    {
        return m_value;
    }

    public void setValue(String value)
    {
        m_value = value;
    }

    public String getText()
    {
        return m_text;
    }

    public void setText(String text)
    {
        m_text = text;
    }
}
