/*
 * A checked exception declared by ActionListener.processAction; it carries no message.
 */
package javax.faces.event;

public class AbortProcessingException extends Exception {

	public AbortProcessingException() {
	}
}
