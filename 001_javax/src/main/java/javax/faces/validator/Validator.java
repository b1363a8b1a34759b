/*
 * A marker interface for validators; it declares no methods.
 */
package javax.faces.validator;

public interface Validator {

}
