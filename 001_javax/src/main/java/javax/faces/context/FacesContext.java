/*
 * Per-subpage faces state kept as an HttpSession attribute. initCurrentInstance stores a new
 * context under the class name plus the subpage id, and getCurrentInstance finds it again through
 * the session and subpage id of the current thread data. Each request binds the servlet objects
 * with startRequestProcessing and releases them with endRequestProcessing, while the view root
 * stays in place between requests. Queued events are selected by phase and thrown away at the end
 * of each request.
 */
package javax.faces.context;

import java.util.ArrayList;
import java.util.List;

import javax.el.ELContext;
import javax.faces.application.Application;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.event.FacesEvent;
import javax.faces.event.PhaseId;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.daltenia.jsfserver.base.expression.BaseELContext;
import org.daltenia.jsfserver.elements.ThreadData;

public class FacesContext
{
	// ELContext
	BaseELContext m_elContext;

	// base viewroot
	UIViewRoot m_viewRoot;

	// external context
	ExternalContext m_externalContext = new ExternalContext();

	// the response writer
	ResponseWriter m_responseWriter;

	// events queued
	List<FacesEvent> m_queuedEvents = new ArrayList();

	public FacesContext()
	{
		// The EL context is handed this faces context as its owner, so expression evaluation can
		// reach the same external context and view root.
		m_elContext = new BaseELContext(this);
	}

	public void close()
	{
		// clean up the el context
		m_elContext.close();

		// end request processing
		m_externalContext.endRequestProcessing();

		// clean up containers
		m_elContext = null;
		// After close there is no EL context or external context, so close must be the last call
		// made on this instance.
		m_externalContext = null;
		m_queuedEvents.clear();
	}

	public Application getApplication()
	{
		return Application.getInstance();
	}

	public boolean checkIfOwnUIImplementation()
	{
		return true;
	}

	/**
	 * The key is the class name, a slash and the subpage id: subpage "p1" gives
	 * "javax.faces.context.FacesContext/p1", and a null id becomes
	 * "javax.faces.context.FacesContext/null" by string concatenation. An existing context under
	 * the same key is replaced.
	 */
	public static FacesContext initCurrentInstance(HttpSession session, String subpageId)
	{
		FacesContext result = new FacesContext();
		session.setAttribute(FacesContext.class.getName() + "/" + subpageId, result);
		return result;
	}

	public void setTopComponent(UIComponent topComponent)
	{
		m_viewRoot = new UIViewRoot(topComponent);
	}

	public UIComponent getTopComponent()
	{
		return m_viewRoot.getRealTopComponent();
	}

	public static FacesContext getCurrentInstance()
	{
		// session and subpage are taken from the thread data; the context is stored under the subpage key
		ThreadData td = ThreadData.getInstance(false);
		// Without thread data for this thread there is no session to look in, so null is returned
		// instead of a context.
		if (td == null)
			return null;
		HttpSession session = td.getHttpSession();
		String subpageId = td.getSubpageId();
		return (FacesContext) session.getAttribute(FacesContext.class.getName() + "/" + subpageId);
	}

	public void queueEvent(FacesEvent event)
	{
		m_queuedEvents.add(event);
	}

	/**
	 * Phases are compared by identity, so an event still at ANY_PHASE is returned only when
	 * ANY_PHASE itself is requested; the queue is not emptied here.
	 */
	public List<FacesEvent> getQueuedEventsForPhase(PhaseId phaseId)
	{
		List<FacesEvent> result = new ArrayList();
		for (FacesEvent event : m_queuedEvents)
		{
			if (event.getPhaseId() == phaseId)
				result.add(event);
		}
		return result;
	}

	public ExternalContext getExternalContext()
	{
		return m_externalContext;
	}

	public ELContext getELContext()
	{
		return m_elContext;
	}

	public UIViewRoot getViewRoot()
	{
		return m_viewRoot;
	}

	public void startRequestProcessing(HttpSession session, HttpServletRequest request, HttpServletResponse response)
	{
		m_externalContext.startRequestProcessing(session, request, response);
	}

	public void endRequestProcessing()
	{
		// Dropping the writer makes the next getResponseWriter wrap the next request's response
		// instead of the old one.
		m_responseWriter = null;
		m_externalContext.endRequestProcessing();
		m_queuedEvents.clear();
	}

	public ResponseWriter getResponseWriter()
	{
		// The writer is created lazily from the current response's writer, so
		// startRequestProcessing must come first; any failure, including a missing response, is
		// rethrown as an Error.
		if (m_responseWriter == null)
		{
			try
			{
				HttpServletResponse response = (HttpServletResponse) m_externalContext.getResponse();
				m_responseWriter = new ResponseWriter(response.getWriter());
			} catch (Throwable t)
			{
				throw new Error("Problem creating response writer delegating to current http-responsewriter", t);
			}
		}
		return m_responseWriter;
	}

	public void release()
	{

	}
	
	public void renderResponse()
	{
		throw new Error("Not implemented yet");
	}
}
