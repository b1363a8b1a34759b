package org.daltenia.ccaddons.pbc.ccpbc;

import javax.faces.component.UIComponent;

import org.daltenia.jsfserver.elements.BaseActionEvent;

/**
 * Action event of a text display component: the user closed the shown text.
 */
public class BaseActionEventShowTextClose
    extends BaseActionEvent
{
    public BaseActionEventShowTextClose(UIComponent source, String command, String... params)
    {
        super(source, command, params);
    }
}
