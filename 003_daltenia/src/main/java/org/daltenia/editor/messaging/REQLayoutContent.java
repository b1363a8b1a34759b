package org.daltenia.editor.messaging;

/**
 * One layout whose content is requested.
 */
public class REQLayoutContent
{
    String m_jspName;

    public String getJspName()
    {
        return m_jspName;
    }

    public void setJspName(String jspName)
    {
        m_jspName = jspName;
    }
}
