/*
 * The base event, tied to a source component and a lifecycle phase. The phase starts as ANY_PHASE
 * and is matched by identity when FacesContext selects queued events for a phase.
 */
package javax.faces.event;

import java.util.EventObject;

import javax.faces.component.UIComponent;

public class FacesEvent extends EventObject
{
	UIComponent m_component;

	PhaseId m_phaseId = PhaseId.ANY_PHASE;

	public FacesEvent(UIComponent component)
	{
		super(component);
		m_component = component;
	}

	public UIComponent getComponent()
	{
		return m_component;
	}

	@Override
	public UIComponent getSource()
	{
		return m_component;
	}

	public PhaseId getPhaseId()
	{
		return m_phaseId;
	}

	public void setPhaseId(PhaseId phaseId)
	{
		m_phaseId = phaseId;
	}
}
