/*
 * A callback that receives action events and may stop further processing by throwing.
 */
package javax.faces.event;

public interface ActionListener
{
	void processAction(ActionEvent event) throws AbortProcessingException;
}
