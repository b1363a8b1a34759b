// Stand-in for the UI framework's per-thread request data: dialog session, http session, subpage, request, response and the ids to decode.
package org.daltenia.jsfserver.elements;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.daltenia.jsfserver.session.DialogSession;

public class ThreadData
{
    static ThreadLocal<ThreadData> s_instances = new ThreadLocal<ThreadData>();

    DialogSession m_dialogSession;
    HttpSession m_httpSession;
    String m_subpageId;
    HttpServletRequest m_request;
    HttpServletResponse m_response;
    Set<String> m_componentIdsToBeDecoded;
    boolean m_profileMode = false;
    List<String> m_consumedNanosComments = new ArrayList<String>();
    List<Runnable> m_afterRenderResponseTasks = new ArrayList<Runnable>();

    public static ThreadData getInstance()
    {
        return getInstance(true);
    }

    /**
     * Null when the thread has no data yet and create is false.
     */
    public static ThreadData getInstance(boolean create)
    {
        ThreadData result = s_instances.get();
        if (result == null && create)
        {
            result = new ThreadData();
            s_instances.set(result);
        }
        return result;
    }

    public static void clear()
    {
        s_instances.remove();
    }

    public void startRequest(HttpSession session, String subpageId, HttpServletRequest request, HttpServletResponse response)
    {
        m_httpSession = session;
        m_subpageId = subpageId;
        m_request = request;
        m_response = response;
    }

    public DialogSession getDialogSession() { return m_dialogSession; }
    public void setDialogSession(DialogSession value) { m_dialogSession = value; }

    public HttpSession getHttpSession() { return m_httpSession; }
    public String getSubpageId() { return m_subpageId; }
    public HttpServletRequest getRequest() { return m_request; }
    public HttpServletResponse getResponse() { return m_response; }

    public Set<String> getComponentIdsToBeDecoded() { return m_componentIdsToBeDecoded; }
    public void setComponentIdsToBeDecoded(Set<String> value) { m_componentIdsToBeDecoded = value; }

    public boolean getProfileMode() { return m_profileMode; }
    public void setProfileMode(boolean value) { m_profileMode = value; }

    public void addConsumedNanosComment(String comment, int nanos)
    {
        m_consumedNanosComments.add(comment);
    }

    public List<Runnable> getAfterRenderResponseTasks() { return m_afterRenderResponseTasks; }

    /**
     * The client re-renders every area after this request; here all areas are rendered anyway.
     */
    public void registerChangeUpdatingAllAreas()
    {
    }
}
