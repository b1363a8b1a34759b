/*
 * A checked exception for evaluation failures, carrying no message or cause.
 */
package javax.faces.el;

public class EvaluationException extends Exception {

	public EvaluationException() {
	}
}
