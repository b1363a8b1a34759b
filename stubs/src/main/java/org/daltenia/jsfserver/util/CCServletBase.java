// Stand-in for the UI framework's servlet base: fills the thread data around each request and clears it after.
package org.daltenia.jsfserver.util;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.daltenia.jsfserver.elements.ThreadData;

public class CCServletBase extends HttpServlet
{
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        ThreadData.getInstance(true).startRequest(request.getSession(), request.getParameter("cc_subpageId"), request, response);
        try
        {
            super.service(request, response);
        }
        finally
        {
            ThreadData.clear();
        }
    }
}
