/*
 * A marker interface for phase listeners; it declares no callbacks.
 */
package javax.faces.event;

public interface PhaseListener {

}
