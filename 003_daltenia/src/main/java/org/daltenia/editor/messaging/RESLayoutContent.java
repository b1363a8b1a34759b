/*
 * Holds one layout's name and its content text through plain accessors, with no XML annotations of
 * its own.
 */
package org.daltenia.editor.messaging;

/**
 * The content of one layout.
 */
public class RESLayoutContent
{
    String m_jspName;
    String m_content;

    public String getJspName()
    {
        return m_jspName;
    }

    public void setJspName(String jspName)
    {
        m_jspName = jspName;
    }

    public String getContent()
    {
        return m_content;
    }

    public void setContent(String content)
    {
        m_content = content;
    }
}
