// Stand-in for the UI framework's action event: carries the command and parameters the client sent; the source reference is the source component's "reference" attribute.
package org.daltenia.jsfserver.elements;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class BaseActionEvent extends ActionEvent
{
    String m_command;

    String[] m_params;

    public BaseActionEvent(UIComponent source, String command, String... params)
    {
        super(source);
        m_command = command;
        m_params = params;
    }

    public String getCommand()
    {
        return m_command;
    }

    public String[] getParams()
    {
        return m_params;
    }

    public String getSourceReference()
    {
        Object reference = getComponent().getAttributes().get("reference");
        return reference == null ? null : reference.toString();
    }
}
