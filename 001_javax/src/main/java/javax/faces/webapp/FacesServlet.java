package javax.faces.webapp;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.FacesEvent;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.daltenia.jsfserver.base.component.UIComponentTagBuilderXML;
import org.daltenia.jsfserver.elements.ThreadData;
import org.daltenia.jsfserver.elements.phases.DalteniaPhaseListener;
import org.daltenia.jsfserver.util.CCServletBase;
import org.daltenia.jsfserver.util.ClientToBeReloadedException;
import org.daltenia.jsfserver.util.HttpSessionAccess;
import org.daltenia.jsfserver.util.ICCServerConstants;
import org.daltenia.jsfserver.util.PageReader;
import org.daltenia.jsfserver.util.StackedValueKeeper;
import org.daltenia.util.log.CLog;

/**
 * GET and POST are handled the same way. The first request of a subpage builds the component tree
 * from the page XML and renders it. Later requests reuse the stored context and run decode,
 * update, invoke and render.
 */
public class FacesServlet extends CCServletBase implements ICCServerConstants {
	public FacesServlet() {
		super();
	}

	@Override
	public void init() throws ServletException {
		super.init();
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		processRequest(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		processRequest(req, resp);
	}

	protected void processRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		FacesContext context = null;
		try {
			// interprete basic properties / headers
			HttpSession session = request.getSession();
			String subpageId = request
					.getParameter("cc_subpageId");
			request.getHeader("daltenia-requestid");

			// check if initial or intermediate request
			context = FacesContext.getCurrentInstance();
			// The lookup uses the session and subpage held in the thread data. Null means no
			// context is stored for them yet, so this is the initial request.
			if (context == null) {
				// initial request: create the faces context
				context = FacesContext.initCurrentInstance(session, subpageId);

				// Request data is attached before the tree is built and rendered, so the context
				// can reach the current request and response throughout.
				context.startRequestProcessing(session, request, response);

				// we just read the page content, build up all the components
				// and render the page
				String pageName = findPageNameInURL(request);

				String pageXml = PageReader
						.readXMLForAbsolutePageName(pageName);
				if (pageXml == null)
					throw new Exception(
							"Reading page returned null: " + pageName);
				// Every f:subview in the text becomes t:page, e.g. <f:subview id="a"> becomes
				// <t:page id="a">, not only the root element.
				pageXml = pageXml.replace("f:subview", "t:page");

				UIComponentTag sct = UIComponentTagBuilderXML.buildFromXML(
						context, pageXml);
				UIComponent rootComponent = sct.buildUpComponentTree();
				context.setTopComponent(rootComponent);

				processRequestPhases(context, request, response, true);
			} else {
				// call from ongoing page

				// for ongoing request we don't care about the top
				// component: it was already built by the initial request

				context.startRequestProcessing(session, request, response);

				// process the phases
				processRequestPhases(context, request, response, false);
			}

			// This is set after rendering, so it only takes effect if the response has not been
			// committed yet.
			response.setContentType("application/xml");

		}
		catch (Throwable t) {
			// Every failure is logged and rethrown as an Error, so the container sees a failed
			// request. The finally block still releases request data.
			CLog.L.log(CLog.LL_INF, "Problem during request processing", t);
			throw new Error("Problem during request processing", t);
		}
		// release request related data of the context
		finally {
			// Only request data is released; the context itself stays in the session for the next
			// request of the same subpage.
			if (context != null)
				context.endRequestProcessing();
		}
	}

	private void processRequestPhases(FacesContext context,
			HttpServletRequest request, HttpServletResponse response,
			boolean firstRequest) {
		// phase listener
		DalteniaPhaseListener phaseListener = new DalteniaPhaseListener();

		// and now we go through the JSF life cycle
		UIComponent top = context.getTopComponent();

		// thread data of the current request
		ThreadData threadData = ThreadData.getInstance();

		if (firstRequest) {
			// clean stacked value keeper: essential!
			StackedValueKeeper.getInstance().clearStack();

			// render the content in one step
			phaseListener.beforePhase(new PhaseEvent(context, PhaseId.RENDER_RESPONSE));
			top.processEncodeOfComponentTree(response, context);
			phaseListener.afterPhase(new PhaseEvent(context, PhaseId.RENDER_RESPONSE));
		} else // intermediate requests
		{
			long nanoRequestStart = System.nanoTime();

			// restrict decoding to the components named in the request
			Set<String> componentsIdsToBeDecoded = findComponentIdsAffectedByRequest(request);
			// This must be set before processDecodes so that only the named components decode.
			threadData
					.setComponentIdsToBeDecoded(componentsIdsToBeDecoded);

			// No listener call wraps decoding; only update, invoke and render are reported to the
			// phase listener.
			top.processDecodes(context);
			long nanoDecodeEnd = System.nanoTime();

			phaseListener.beforePhase(new PhaseEvent(context, PhaseId.UPDATE_MODEL_VALUES));
			top.processUpdates(context);
			// Events queued for this phase are broadcast only after the whole tree has updated.
			// Events still at ANY_PHASE are never broadcast here.
			processQueuedEvents(PhaseId.UPDATE_MODEL_VALUES);
			phaseListener.afterPhase(new PhaseEvent(context, PhaseId.UPDATE_MODEL_VALUES));
			long nanoUpdateEnd = System.nanoTime();

			phaseListener.beforePhase(new PhaseEvent(context, PhaseId.INVOKE_APPLICATION));
			processQueuedEvents(PhaseId.INVOKE_APPLICATION);
			phaseListener.afterPhase(new PhaseEvent(context, PhaseId.INVOKE_APPLICATION));
			long nanoInvokeEnd = System.nanoTime();

			// before rendering we check if the session is still existing
			ensureSessionIsValid(request.getSession(false));

			// before rendering the tree, make sure that value keeper is empty
			StackedValueKeeper.getInstance().clearStack();
			phaseListener.beforePhase(new PhaseEvent(context, PhaseId.RENDER_RESPONSE));
			top.processEncodeOfComponentTree(response, context);
			phaseListener.afterPhase(new PhaseEvent(context, PhaseId.RENDER_RESPONSE));
			long nanoRenderEnd = System.nanoTime();

			// if there is a profile mode: keep elapsed times of the phases in
			// consumed nanos buffer
			if (threadData.getProfileMode()) {
				threadData.addConsumedNanosComment("// REQUEST: decode (ms) " + (nanoDecodeEnd - nanoRequestStart), 0);
				threadData.addConsumedNanosComment("// REQUEST: update (ms) " + (nanoUpdateEnd - nanoDecodeEnd), 0);
				threadData.addConsumedNanosComment("// REQUEST: invoke (ms) " + (nanoInvokeEnd - nanoUpdateEnd), 0);
				threadData.addConsumedNanosComment("// REQUEST: encode (ms) " + (nanoRenderEnd - nanoInvokeEnd), 0);
			}
		}
	}

	// exception will be thrown if session is not valid
	private void ensureSessionIsValid(HttpSession session) {
		// A missing session counts as invalid, and so does one flagged as destroyed during the
		// invoke phase.
		if (session != null) {
			// special variable holds the information "Session was killed
			// during request processing"
			if (!HttpSessionAccess
					.checkIfCurrentHttpSessionWasDestroyedDuringInvokePhase(session))
				return;
		}
		// A failure to set the reload header is ignored, so the exception below is always thrown.
		try {
			HttpSessionAccess.getCurrentResponse().setHeader("daltenia-reload",
					"true");
		} catch (Throwable t) {
		}
		// Thrown before rendering, so no page content is encoded for a reloading client.
		throw new ClientToBeReloadedException();
	}

	/**
	 * Reads the context through the thread data, not from the caller. Broadcasts follow queue
	 * order, and the first failing broadcast stops the rest with an Error.
	 */
	private void processQueuedEvents(PhaseId phaseId) {
		FacesContext fc = FacesContext.getCurrentInstance();
		List<FacesEvent> events = fc.getQueuedEventsForPhase(phaseId);
		for (FacesEvent event : events) {
			UIComponent c = event.getComponent();
			try {
				c.broadcast(event);
			} catch (Throwable t) {
				throw new Error(
						"Problem during broadcast of event in phase: "
								+ phaseId, t);
			}
		}
	}

	/**
	 * Strips a ;jsessionid suffix and keeps the part after the first /faces, e.g.
	 * /app/faces/demo/page.xml;jsessionid=AB12 gives /demo/page.xml.
	 */
	private String findPageNameInURL(HttpServletRequest req) {
		String uri = req.getRequestURI();
		int jsessionIdIndex = uri.indexOf(";jsessionid=");
		if (jsessionIdIndex >= 0) {
			uri = uri.substring(0, jsessionIdIndex);
		}
		int riscPageIndex = uri.indexOf("/faces/");
		String result = uri.substring(riscPageIndex + "/faces".length());
		return result;
	}
	
    /**
     * This function analyzes the request parameters and finds all components that 
     * have been sent through the request. This makes it possible to limit the tree 
     * scan for all decode/applyValues/process actions to the components that
     * are really needed -> this happens by setting the set of components in the 
     * ThreadData object. Each node of the tree that is visited then is testing if
     * the component is in the list: only if yes then the decode action will be 
     * done.
     */
    public Set<String> findComponentIdsAffectedByRequest(HttpServletRequest request)
    {
        Set<String> result = new HashSet();
        Enumeration<String> params = request.getParameterNames();
        while (params.hasMoreElements())
        {
            String param = params.nextElement();
            // Everything from the last dot on is dropped, e.g. f1.value gives f1 and f1.b2.text
            // gives f1.b2. Names without a dot, or with one only at index 0, are kept whole.
            int dotIndex = param.lastIndexOf('.');
            if (dotIndex > 0)
            {
                param = param.substring(0, dotIndex);
            }
            result.add(param);
        }
        return result;
    }

}
