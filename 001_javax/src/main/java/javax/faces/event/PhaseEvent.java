/*
 * Pairs the faces context with the phase being entered or left; both are set at construction and
 * only read afterwards.
 */
package javax.faces.event;

import javax.faces.context.FacesContext;

public class PhaseEvent
{
	FacesContext m_context;
	
	PhaseId m_phaseId;
	
	public PhaseEvent(FacesContext context, PhaseId phaseId)
	{
		m_context = context;
		m_phaseId = phaseId;
	}
	
	public FacesContext getFacesContext()
	{
		return m_context;
	}
	
	public PhaseId getPhaseId()
	{
		return m_phaseId;
	}
}
