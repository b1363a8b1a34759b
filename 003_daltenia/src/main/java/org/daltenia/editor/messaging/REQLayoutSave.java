/*
 * One entry of a save request: the directory, the layout name and the content to write, plus the
 * change stamp the layout gets and the download stamp to remember. It carries no XML annotations
 * of its own and is filled as one item element of REQLayoutSaves.
 */
package org.daltenia.editor.messaging;

/**
 * One layout to be written, with the change time stamp it gets and the download time stamp to
 * remember.
 */
public class REQLayoutSave
{
    String m_directory;
    String m_jspName;
    String m_content;
    /**
     * Primitive longs, so a stamp absent from the XML stays 0.
     */
    long m_lastChangeTimeStamp;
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

    public String getContent()
    {
        return m_content;
    }

    public void setContent(String content)
    {
        m_content = content;
    }

    public long getLastChangeTimeStamp()
    {
        return m_lastChangeTimeStamp;
    }

    public void setLastChangeTimeStamp(long lastChangeTimeStamp)
    {
        m_lastChangeTimeStamp = lastChangeTimeStamp;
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
