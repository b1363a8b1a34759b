/*
 * A checked exception for malformed references, created without a message or cause.
 */
package javax.faces.el;

public class ReferenceSyntaxException extends Exception {

	public ReferenceSyntaxException() {
	}
}
