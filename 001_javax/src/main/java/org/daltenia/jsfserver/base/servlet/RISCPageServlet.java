/*
 * Serves GET and POST the same way. Each request gets a FacesContext; when none is current, one is
 * created and the page's component tag tree is built from its XML. The page name is the URL path
 * after "/riscpage". Failures are logged and answered with status 500 while still possible, and
 * endRequestProcessing runs whenever a context was obtained.
 */
package org.daltenia.jsfserver.base.servlet;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.faces.webapp.UIComponentTag;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.daltenia.jsfserver.base.component.UIComponentTagBuilderXML;
import org.daltenia.jsfserver.util.CCServletBase;
import org.daltenia.jsfserver.util.ICCServerConstants;
import org.daltenia.jsfserver.util.PageReader;
import org.daltenia.util.log.CLog;

public class RISCPageServlet
    extends CCServletBase
        implements ICCServerConstants
{
	@Override
	public void init() throws ServletException {
		super.init();
	}
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException 
	{
		processRequest(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException 
	{
		processRequest(req, resp);
	}
	
	protected void processRequest( HttpServletRequest request, HttpServletResponse response )
		throws ServletException, IOException
	{
    	FacesContext context = null;
    	try
    	{
    		HttpSession session  = request.getSession();
			String subpageId = request.getParameter("cc_subpageId");
			request.getHeader("daltenia-requestid");
			
			context = FacesContext.getCurrentInstance();
			// Setup and the building of the page tag tree happen only when no current context
			// exists; otherwise the existing context is reused.
			if ( context == null )
			{
				context = FacesContext.initCurrentInstance(session, subpageId);

				String pageName = findPageNameInURL (request);
				String pageXml = PageReader.readXMLForAbsolutePageName(pageName);
				// Replacing every occurrence rewrites both start and end tags, so the XML stays
				// well formed and the root resolves as tag "page" under prefix "t".
				pageXml = pageXml.replace("f:subview", "t:page");
				UIComponentTag sct = UIComponentTagBuilderXML.buildFromXML(context, pageXml);
				System.out.println ( sct.dump() );
			}
			context.startRequestProcessing( session, request, response );
    	}
    	catch ( Throwable t )
    	{
    		// Errors are logged, not rethrown; the client gets an error status unless the
    		// response was already committed.
    		CLog.L.log(CLog.LL_ERR, "Problem during request processing", t );
    		if ( !response.isCommitted() )
    		{
    			response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
    		}
    	}
    	finally
    	{
    		// Runs after a failure too, as long as a context had been obtained before it.
    		if ( context != null )
    		{
    			context.endRequestProcessing();
    		}
    	}
	}
	
	private String findPageNameInURL ( HttpServletRequest req )
	{
		String uri = req.getRequestURI();
		
		// get rid of appended jsession information
		int jsessionIdIndex = uri.indexOf(";jsessionid=");
		if ( jsessionIdIndex >= 0 )
		{
			uri = uri.substring(0, jsessionIdIndex);
		}
		// get rid of everything up to the riscpage part
		int riscPageIndex = uri.indexOf("/riscpage/");
		// Example: "/app/riscpage/shop/cart.xml;jsessionid=A1" is first cut to
		// "/app/riscpage/shop/cart.xml". "/riscpage/" starts at 4, so the substring from 4 + 9 =
		// 13 gives "/shop/cart.xml", with the leading slash kept.
		String result = uri.substring(riscPageIndex + "/riscpage".length());
		
		return result;
	}
}
