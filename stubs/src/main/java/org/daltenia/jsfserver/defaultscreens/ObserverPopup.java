// Stand-in for the UI framework's observer popup: shows a long operation's messages in a modal popup; the operation runs here in the calling thread, then the follow-up.
package org.daltenia.jsfserver.defaultscreens;

import java.util.ArrayList;
import java.util.List;

import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.util.log.IObserver;

public class ObserverPopup extends PageBean
{
    /**
     * Keeps the messages and passes each to the delegate.
     */
    public static class LongPollerObserver implements IObserver
    {
        List<String> m_messages = new ArrayList<String>();
        IObserver m_delegate;
        Object m_caller;

        /**
         * A delegate set while the operation runs is told its start when it is set.
         */
        public void start(Object caller)
        {
            m_caller = caller;
            if (m_delegate != null)
                m_delegate.start(caller);
        }

        public void end(Object caller)
        {
            if (m_delegate != null)
                m_delegate.end(caller);
            m_caller = null;
        }

        public void addMessage(String message)
        {
            m_messages.add(message);
            if (m_delegate != null)
                m_delegate.addMessage(message);
        }

        public String getText()
        {
            return String.join("\n", m_messages);
        }

        public IObserver getDelegate() { return m_delegate; }
        public void setDelegate(IObserver value)
        {
            m_delegate = value;
            if (m_caller != null)
                value.start(m_caller);
        }
    }

    String m_text;
    String m_image;
    LongPollerObserver m_observer;
    int m_durationShowFinalMessages;

    public IObserver prepare(String text, String image)
    {
        m_text = text;
        m_image = image;
        m_observer = new LongPollerObserver();
        return m_observer;
    }

    public void setDurationShowFinalMessages(int value) { m_durationShowFinalMessages = value; }

    /**
     * Runs the operation while the popup is open, then the follow-up after it was closed.
     */
    public void run(Runnable operation, Runnable afterOperation, int width, int height)
    {
        ModalPopup popup = openModalPopup(this, m_text, width, height, null);
        m_observer.start(this);
        try
        {
            operation.run();
        }
        finally
        {
            m_observer.end(this);
            popup.close();
        }
        afterOperation.run();
    }
}
