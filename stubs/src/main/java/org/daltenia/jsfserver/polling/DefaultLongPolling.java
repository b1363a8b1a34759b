// Stand-in for the UI framework's long polling: the client polls its URL; a wakeup makes the client request the page again (counted here).
package org.daltenia.jsfserver.polling;

import java.io.Serializable;

public class DefaultLongPolling implements Serializable
{
    String m_id;
    int m_wakeupCount;

    /**
     * Null before the polling was added to LongPollingMgr.
     */
    public String getURL()
    {
        return m_id == null ? null : "/longpolling/" + m_id;
    }

    public synchronized void wakeup(boolean value)
    {
        m_wakeupCount++;
    }

    public synchronized int getWakeupCount()
    {
        return m_wakeupCount;
    }
}
