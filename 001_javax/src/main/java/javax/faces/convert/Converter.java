/*
 * A marker interface for converters; it declares no methods to implement.
 */
package javax.faces.convert;

public interface Converter {

}
