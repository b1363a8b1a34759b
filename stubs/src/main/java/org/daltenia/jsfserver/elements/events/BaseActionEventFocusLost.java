// Stand-in for the UI framework's focus lost event.
package org.daltenia.jsfserver.elements.events;

import javax.faces.component.UIComponent;

import org.daltenia.jsfserver.elements.BaseActionEvent;

public class BaseActionEventFocusLost extends BaseActionEvent
{
    public BaseActionEventFocusLost(UIComponent source)
    {
        super(source, "focuslost");
    }
}
