/*
 * A system event type with no state, so instances carry no data.
 */
package javax.faces.event;

public class SystemEvent {

	public SystemEvent() {
	}
}
