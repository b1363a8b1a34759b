// Stand-in for the UI framework's servlet base: gives each request its thread data and the http session's dialog session, and clears them after.
package org.daltenia.jsfserver.util;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.daltenia.jsfserver.elements.ThreadData;
import org.daltenia.jsfserver.session.DialogSession;
import org.daltenia.jsfserver.session.SessionInfo;

public class CCServletBase extends HttpServlet
{
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        HttpSession session = request.getSession();
        ThreadData td = ThreadData.getInstance(true);
        td.startRequest(session, request.getParameter("cc_subpageId"), request, response);
        td.setDialogSession(findDialogSession(request, session));
        if (request.getParameter("ccstyle") != null)
            SessionInfo.getSessionInstance().setStyle(request.getParameter("ccstyle"));
        try
        {
            super.service(request, response);
        }
        finally
        {
            ThreadData.clear();
        }
    }

    /**
     * One dialog session per http session, created with the container's temp directory.
     */
    private DialogSession findDialogSession(HttpServletRequest request, HttpSession session)
    {
        String key = DialogSession.class.getName();
        DialogSession result = (DialogSession) session.getAttribute(key);
        if (result == null)
        {
            Object tempDir = request.getServletContext().getAttribute(ServletContext.TEMPDIR);
            if (!(tempDir instanceof File))
                tempDir = new File(System.getProperty("java.io.tmpdir"));
            result = new DialogSession((File) tempDir);
            session.setAttribute(key, result);
        }
        return result;
    }
}
