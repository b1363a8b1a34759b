// Stand-in for the UI framework's access to the current request, response and session.
package org.daltenia.jsfserver.util;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.daltenia.jsfserver.elements.ThreadData;

public class HttpSessionAccess
{
    public static HttpServletResponse getCurrentResponse()
    {
        return ThreadData.getInstance().getResponse();
    }

    /**
     * An invalidated session refuses attribute access.
     */
    public static boolean checkIfCurrentHttpSessionWasDestroyedDuringInvokePhase(HttpSession session)
    {
        try
        {
            session.getAttributeNames();
            return false;
        }
        catch (IllegalStateException e)
        {
            return true;
        }
    }
}
