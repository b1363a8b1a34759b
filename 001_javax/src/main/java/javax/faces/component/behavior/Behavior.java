/*
 * An empty behavior type with no state or methods of its own.
 */
package javax.faces.component.behavior;

public class Behavior {

}
