// Stand-in for the UI framework's BUTTON control: a request parameter <id>.action queues its action event for the invoke phase.
package org.daltenia.jsfserver.elements.impl;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseId;

import org.daltenia.jsfserver.elements.BaseActionEvent;
import org.daltenia.jsfserver.elements.BaseComponent;

public class BUTTONComponent extends BaseComponent
{
    @Override
    public void decode(FacesContext context)
    {
        if (context.getExternalContext().getRequestParameterMap().get(getId() + ".action") == null)
            return;
        BaseActionEvent event = new BaseActionEvent(this, null);
        event.setPhaseId(PhaseId.INVOKE_APPLICATION);
        queueEvent(event);
    }
}
