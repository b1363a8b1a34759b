// Stand-in for the UI framework's asynchronous messages to the client page: kept in the dialog session's screens.
package org.daltenia.jsfserver.defaultscreens;

public class AsynchMessageBus
{
    public static void addMessage(String message)
    {
        DefaultScreens.getSessionAccess().getAsynchMessages().add(message);
    }
}
