// Stand-in for the UI framework's request focus counter: each call gives a new, higher value so the client moves the focus again.
package org.daltenia.jsfserver.session;

import java.util.concurrent.atomic.AtomicLong;

public class RequestFocusManager
{
    static AtomicLong s_counter = new AtomicLong();

    public static long getNewRequestFocusCounter()
    {
        return s_counter.incrementAndGet();
    }
}
