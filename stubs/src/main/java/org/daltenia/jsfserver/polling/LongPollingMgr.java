// Stand-in for the UI framework's long polling registry: gives each polling its URL id while it is registered.
package org.daltenia.jsfserver.polling;

import java.util.concurrent.atomic.AtomicLong;

public class LongPollingMgr
{
    static AtomicLong s_counter = new AtomicLong();

    public static void add(DefaultLongPolling polling)
    {
        polling.m_id = "lp" + s_counter.incrementAndGet();
    }

    public static void remove(DefaultLongPolling polling)
    {
        polling.m_id = null;
    }
}
