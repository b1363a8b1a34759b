// Stand-in for the UI framework's dialog message bus: the messages published in one dialog session, kept in order.
package org.daltenia.jsfserver.messages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.jsfserver.session.DialogSession;
import org.daltenia.jsfserver.util.HttpSessionAccess;

public class DialogMessageBus implements Serializable
{
    List<Object> m_publishedMessages = new ArrayList<Object>();

    /**
     * The bus of the current dialog session.
     */
    public static DialogMessageBus instance()
    {
        DialogSession ds = HttpSessionAccess.getCurrentDialogSession();
        DialogMessageBus result = (DialogMessageBus) ds.getAttribute(DialogMessageBus.class.getName());
        if (result == null)
        {
            result = new DialogMessageBus();
            ds.setAttribute(DialogMessageBus.class.getName(), result);
        }
        return result;
    }

    public void publishMessage(Object message)
    {
        m_publishedMessages.add(message);
    }

    public List<Object> getPublishedMessages()
    {
        return m_publishedMessages;
    }
}
