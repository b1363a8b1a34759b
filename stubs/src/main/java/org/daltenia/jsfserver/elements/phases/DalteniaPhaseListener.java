// Stand-in for the UI framework's phase listener: after rendering it runs the tasks given to PhaseManager.
package org.daltenia.jsfserver.elements.phases;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

public class DalteniaPhaseListener implements PhaseListener
{
    public void beforePhase(PhaseEvent event)
    {
    }

    public void afterPhase(PhaseEvent event)
    {
        if (event.getPhaseId() == PhaseId.RENDER_RESPONSE)
            PhaseManager.processRenderResponseEnd();
    }
}
