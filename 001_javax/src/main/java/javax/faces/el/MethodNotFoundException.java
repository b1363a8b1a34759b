/*
 * A checked exception for a missing method, which can wrap the throwable that caused it.
 */
package javax.faces.el;

public class MethodNotFoundException extends Exception {

	public MethodNotFoundException() {
	}

	public MethodNotFoundException(Throwable cause) {
		super(cause);
	}
}
