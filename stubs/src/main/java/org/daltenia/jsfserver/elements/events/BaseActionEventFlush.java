// Stand-in for the UI framework's flush event (a field's value was sent before leaving it).
package org.daltenia.jsfserver.elements.events;

import javax.faces.component.UIComponent;

import org.daltenia.jsfserver.elements.BaseActionEvent;

public class BaseActionEventFlush extends BaseActionEvent
{
    public BaseActionEventFlush(UIComponent source)
    {
        super(source, "flush");
    }
}
