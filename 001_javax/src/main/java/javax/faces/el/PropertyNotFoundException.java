/*
 * A checked exception for a missing property, with an optional message and cause.
 */
package javax.faces.el;

public class PropertyNotFoundException extends Exception {

	public PropertyNotFoundException() {
	}

	public PropertyNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
