// Stand-in for the UI framework's status bar: keeps the messages written to it; the static output methods write to the dialog session's status bar, alerts also open an OK popup.
package org.daltenia.jsfserver.defaultscreens;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.jsfserver.util.HttpSessionAccess;

public class Statusbar implements Serializable
{
    public static final String TYPE_MESSAGE = "MESSAGE";
    public static final String TYPE_SUCCESS = "SUCCESS";
    public static final String TYPE_WARNING = "WARNING";
    public static final String TYPE_ERROR = "ERROR";
    public static final String TYPE_ALERT = "ALERT";

    public static class Message implements Serializable
    {
        String m_type;
        String m_text;
        String m_detail;

        Message(String type, String text, String detail)
        {
            m_type = type;
            m_text = text;
            m_detail = detail;
        }

        public String getType() { return m_type; }
        public String getText() { return m_text; }
        public String getDetail() { return m_detail; }

        @Override
        public String toString()
        {
            return m_type + ": " + m_text;
        }
    }

    List<Message> m_messages = new ArrayList<Message>();

    /**
     * Oldest first.
     */
    public List<Message> getMessages()
    {
        return m_messages;
    }

    public void writeError(String text)
    {
        m_messages.add(new Message(TYPE_ERROR, text, null));
    }

    public static void outputMessage(String text)
    {
        output(TYPE_MESSAGE, text, null);
    }

    public static void outputSuccess(String text)
    {
        output(TYPE_SUCCESS, text, null);
    }

    public static void outputSuccessWithPopup(String text)
    {
        output(TYPE_SUCCESS, text, null);
    }

    public static void outputWarning(String text)
    {
        output(TYPE_WARNING, text, null);
    }

    public static void outputError(String text)
    {
        output(TYPE_ERROR, text, null);
    }

    public static void outputError(String text, String detail)
    {
        output(TYPE_ERROR, text, detail);
    }

    /**
     * Also shows the text in an OK popup, whose modal popup is returned (null without dialog
     * session).
     */
    public static ModalPopup outputAlert(String text)
    {
        return outputAlert(text, "");
    }

    public static ModalPopup outputAlert(String text, String title)
    {
        return outputAlert(text, title, title);
    }

    public static ModalPopup outputAlert(String text, String title, String detail)
    {
        output(TYPE_ALERT, text, detail);
        if (HttpSessionAccess.getCurrentDialogSession() == null)
            return null;
        return OKPopup.createInstance(title, text, null).getModalPopup();
    }

    /**
     * A thread without dialog session writes to the console.
     */
    private static void output(String type, String text, String detail)
    {
        if (HttpSessionAccess.getCurrentDialogSession() == null)
            System.out.println(type + ": " + text);
        else
            DefaultScreens.getSessionAccess().getStatusbar().m_messages.add(new Message(type, text, detail));
    }
}
