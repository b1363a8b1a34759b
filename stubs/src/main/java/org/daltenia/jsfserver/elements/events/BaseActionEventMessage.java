// Stand-in for the UI framework's message event: a message command and its parameters sent by client-side content, besides the usual event parameters.
package org.daltenia.jsfserver.elements.events;

import javax.faces.component.UIComponent;

import org.daltenia.jsfserver.elements.BaseActionEvent;

public class BaseActionEventMessage extends BaseActionEvent
{
    String m_messageCommand;

    String[] m_messageParameters;

    public BaseActionEventMessage(UIComponent source, String messageCommand, String[] messageParameters, String... params)
    {
        super(source, "message", params);
        m_messageCommand = messageCommand;
        m_messageParameters = messageParameters;
    }

    public String getMessageCommand()
    {
        return m_messageCommand;
    }

    public String[] getMessageParameters()
    {
        return m_messageParameters;
    }
}
