// Stand-in for the UI framework's ObserverPopup.
package org.daltenia.jsfserver.defaultscreens;

public class ObserverPopup
{
    public static class LongPollerObserver
    {
    }
}
