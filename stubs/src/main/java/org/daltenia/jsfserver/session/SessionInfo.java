// Stand-in for the UI framework's session info: the style the dialog session runs with (request parameter "ccstyle").
package org.daltenia.jsfserver.session;

import org.daltenia.jsfserver.util.HttpSessionAccess;

public class SessionInfo
{
    String m_style;

    public static SessionInfo getSessionInstance()
    {
        DialogSession ds = HttpSessionAccess.getCurrentDialogSession();
        SessionInfo result = (SessionInfo) ds.getAttribute(SessionInfo.class.getName());
        if (result == null)
        {
            result = new SessionInfo();
            ds.setAttribute(SessionInfo.class.getName(), result);
        }
        return result;
    }

    public String getStyle() { return m_style; }
    public void setStyle(String value) { m_style = value; }
}
