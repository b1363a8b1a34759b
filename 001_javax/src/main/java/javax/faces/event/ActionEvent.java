/*
 * An event raised by a component action; the component is kept both as the event source and in a
 * field.
 */
package javax.faces.event;

import javax.faces.component.UIComponent;

public class ActionEvent extends FacesEvent
{
	UIComponent m_component;

	public ActionEvent(UIComponent component)
	{
		super(component);
		m_component = component;
	}
}
