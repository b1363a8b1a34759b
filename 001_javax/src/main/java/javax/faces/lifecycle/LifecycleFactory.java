/*
 * getFactory returns null for every name, and getLifecycle builds a new Lifecycle on each call,
 * whatever id is requested.
 */
package javax.faces.lifecycle;

import javax.faces.FacesException;

public class LifecycleFactory {
	public LifecycleFactory() {
	}

	public static final String DEFAULT_LIFECYCLE = "DEFAULT";

	public static Object getFactory(String factoryName) throws FacesException {
		return null;
	}

	public Lifecycle getLifecycle(String lifecycleId) {
		return new Lifecycle();
	}
}
