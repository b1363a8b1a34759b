// Stand-in for the UI framework's user access manager: the current user is the remote user of the current request, else the user running the server.
package org.daltenia.jsfserver.util.useraccess;

import javax.servlet.http.HttpServletRequest;

import org.daltenia.jsfserver.elements.ThreadData;

public class UserAccessMgr
{
    public static String getCurrentUser()
    {
        ThreadData td = ThreadData.getInstance(false);
        HttpServletRequest request = td == null ? null : td.getRequest();
        if (request != null && request.getRemoteUser() != null)
            return request.getRemoteUser();
        return System.getProperty("user.name");
    }
}
