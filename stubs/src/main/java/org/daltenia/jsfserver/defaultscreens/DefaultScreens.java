// Stand-in for the UI framework's per-dialog-session screens: the open popups, the status bar, the client clipboard and the asynchronous client messages of one dialog session.
package org.daltenia.jsfserver.defaultscreens;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.jsfserver.session.DialogSession;
import org.daltenia.jsfserver.util.HttpSessionAccess;

public class DefaultScreens implements Serializable
{
    List<ModelessPopup> m_openPopups = new ArrayList<ModelessPopup>();
    Statusbar m_statusbar = new Statusbar();
    String m_clientClipboard;
    List<String> m_asynchMessages = new ArrayList<String>();

    /**
     * The instance of the current dialog session.
     */
    public static DefaultScreens getSessionAccess()
    {
        DialogSession ds = HttpSessionAccess.getCurrentDialogSession();
        DefaultScreens result = (DefaultScreens) ds.getAttribute(DefaultScreens.class.getName());
        if (result == null)
        {
            result = new DefaultScreens();
            ds.setAttribute(DefaultScreens.class.getName(), result);
        }
        return result;
    }

    public ObserverPopup getObserverPopup()
    {
        return new ObserverPopup();
    }

    /**
     * The popups opened and not yet closed, oldest first.
     */
    public List<ModelessPopup> getOpenPopups()
    {
        return m_openPopups;
    }

    public Statusbar getStatusbar()
    {
        return m_statusbar;
    }

    /**
     * The text last copied into the client's clipboard.
     */
    public String getClientClipboard()
    {
        return m_clientClipboard;
    }

    /**
     * The messages sent to the client page, oldest first.
     */
    public List<String> getAsynchMessages()
    {
        return m_asynchMessages;
    }
}
