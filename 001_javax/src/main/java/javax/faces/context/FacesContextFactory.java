/*
 * Returns the faces context already stored for the current thread's session and subpage. When none
 * is found, or the lookup throws, it stores a new one keyed by the request's session and its
 * "cc_subpageId" attribute.
 */
package javax.faces.context;

import javax.faces.FacesException;
import javax.faces.lifecycle.Lifecycle;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FacesContextFactory {
	public FacesContextFactory() {
	}

	public FacesContext getFacesContext(Object context, Object request,
			Object response, Lifecycle lifecycle) throws FacesException {
		try
		{
			FacesContext fc = FacesContext.getCurrentInstance();
			if (fc == null)
				throw new Exception ("Must not be null.");
			return fc;
		}
		catch (Throwable t)
		{
			HttpSession session = ((HttpServletRequest) request).getSession();
			String subpageId = (String) ((HttpServletRequest) request).getAttribute("cc_subpageId");
			return FacesContext.initCurrentInstance(session, subpageId);
		}
	}
}
