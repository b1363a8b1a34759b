// Stand-in for the UI framework's trigger: each trigger() asks the client to do its action once more; the client side is the browser's, so only the count is kept.
package org.daltenia.jsfserver.elements.util;

public class Trigger
{
    int m_count;

    public void trigger()
    {
        m_count++;
    }
}
