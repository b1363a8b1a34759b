// Stand-in for the UI framework's phase listener: the phases need no framework work here.
package org.daltenia.jsfserver.elements.phases;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseListener;

public class DalteniaPhaseListener implements PhaseListener
{
    public void beforePhase(PhaseEvent event)
    {
    }

    public void afterPhase(PhaseEvent event)
    {
    }
}
