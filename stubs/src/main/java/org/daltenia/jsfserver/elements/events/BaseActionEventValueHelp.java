// Stand-in for the UI framework's value help request (the user asked for the field's value help).
package org.daltenia.jsfserver.elements.events;

import javax.faces.component.UIComponent;

import org.daltenia.jsfserver.elements.BaseActionEvent;

public class BaseActionEventValueHelp extends BaseActionEvent
{
    public BaseActionEventValueHelp(UIComponent source)
    {
        super(source, "valuehelp");
    }
}
