/*
 * One entry of a download stamp request: the directory and layout name identify the layout, and
 * the stamp is the value to remember for it.
 */
package org.daltenia.editor.messaging;

/**
 * The download time stamp to remember for one layout.
 */
public class REQLayoutUpdateDownloadStamp
{
    String m_directory;
    String m_jspName;
    /**
     * Primitive long, so a stamp absent from the XML stays 0.
     */
    long m_lastDownloadTimeStamp;

    public String getDirectory()
    {
        return m_directory;
    }

    public void setDirectory(String directory)
    {
        m_directory = directory;
    }

    public String getJspName()
    {
        return m_jspName;
    }

    public void setJspName(String jspName)
    {
        m_jspName = jspName;
    }

    public long getLastDownloadTimeStamp()
    {
        return m_lastDownloadTimeStamp;
    }

    public void setLastDownloadTimeStamp(long lastDownloadTimeStamp)
    {
        m_lastDownloadTimeStamp = lastDownloadTimeStamp;
    }
}
