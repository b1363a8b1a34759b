/*
 * A lifecycle type with only a no-argument constructor and no state.
 */
package javax.faces.lifecycle;

public class Lifecycle {

	public Lifecycle()
	{
	}

}
