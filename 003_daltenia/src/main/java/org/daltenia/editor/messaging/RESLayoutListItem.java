package org.daltenia.editor.messaging;

/**
 * One layout of a directory, with its last change and (if any) its last download time stamp.
 */
public class RESLayoutListItem
{
    String m_name;
    long m_lastChangeTimeStamp;
    Long m_lastDownloadTimeStamp;

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public long getLastChangeTimeStamp()
    {
        return m_lastChangeTimeStamp;
    }

    public void setLastChangeTimeStamp(long lastChangeTimeStamp)
    {
        m_lastChangeTimeStamp = lastChangeTimeStamp;
    }

    public Long getLastDownloadTimeStamp()
    {
        return m_lastDownloadTimeStamp;
    }

    public void setLastDownloadTimeStamp(Long lastDownloadTimeStamp)
    {
        m_lastDownloadTimeStamp = lastDownloadTimeStamp;
    }
}
