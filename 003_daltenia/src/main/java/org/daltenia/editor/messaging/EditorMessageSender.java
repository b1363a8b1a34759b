package org.daltenia.editor.messaging;

import org.daltenia.jsfserver.defaultscreens.AsynchMessageBus;
import org.daltenia.util.valuemgmt.ValueManager;

/**
 * Message types of the layout synchronisation between the editor and a client that keeps
 * layouts locally, and the sending of responses to that client.
 */
public class EditorMessageSender
{
    public static final String MT_LAYOUTLIST = "layoutlist";
    public static final String MT_LAYOUTCONTENTS = "layoutcontents";
    public static final String MT_LAYOUTSAVES = "layoutsaves";
    public static final String MT_LAYOUTUPDATEDOWNLOADSTAMPS = "layoutupdatedownloadstamps";

    /**
     * Sends the response XML for a request of the given message type to the client, as call of
     * its "cceditorLayoutSynchResponse" method.
     */
    public static void sendLayoutSynchMessageResponse(String messageType, String xml)
    {
        String messageString = ValueManager.encodeMethod("cceditorLayoutSynchResponse", new String[] { messageType, xml });
        AsynchMessageBus.addMessage(messageString);
    }
}
