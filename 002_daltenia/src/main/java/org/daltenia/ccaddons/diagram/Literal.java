package org.daltenia.ccaddons.diagram;

/**
 * A text of the shape library in one language; the key is the language code, e.g. "de".
 */
public class Literal
{
    String m_key;

    String m_text;

    public Literal()
    {
    }

    public String getKey()
    {
        return m_key;
    }

    public void setKey(String key)
    {
        m_key = key;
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
