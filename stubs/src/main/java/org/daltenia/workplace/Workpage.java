// Stand-in for the UI framework's workpage: creates its own child dispatcher below the given one, keeps page, id, title, parameters and listeners, and tells the lifecycle listeners.
package org.daltenia.workplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.daltenia.jsfserver.defaultscreens.ModalPopup;

public class Workpage implements IWorkpage, Serializable
{
    WorkpageDispatcher m_dispatcher;
    boolean m_workplacePage;
    String m_jspPage;
    String m_id;
    String m_title;
    String m_iconURL;
    boolean m_decorated;
    IWorkpageStartInfo m_startInfo;
    Map<String, String> m_params = new HashMap<String, String>();
    List<WorkpageDefaultLifecycleListener> m_lifecycleListeners = new ArrayList<WorkpageDefaultLifecycleListener>();
    List<IWorkpageProcessingEventListener> m_processingEventListeners = new ArrayList<IWorkpageProcessingEventListener>();

    public Workpage(IWorkpageDispatcher dispatcher, String jspPage, String id, String title, String iconURL, boolean isDecorated)
    {
        m_jspPage = jspPage;
        m_id = id;
        m_title = title;
        m_iconURL = iconURL;
        m_decorated = isDecorated;
        m_dispatcher = WorkpageDispatcher.createChildDispatcher(dispatcher, this);
    }

    /**
     * The workplace page itself, served by a top-level dispatcher.
     */
    Workpage(WorkpageDispatcher topDispatcher)
    {
        m_dispatcher = topDispatcher;
        m_workplacePage = true;
    }

    public IWorkpageDispatcher getDispatcher() { return m_dispatcher; }
    public String getId() { return m_id; }
    public String getJspPage() { return m_jspPage; }
    public String getTitle() { return m_title; }
    public void setTitle(String title) { m_title = title; }

    public String getParam(String name) { return m_params.get(name); }
    public void setParam(String name, String value) { m_params.put(name, value); }

    IWorkpageStartInfo getStartInfo() { return m_startInfo; }

    public boolean isShown()
    {
        return m_workplacePage || m_dispatcher.getWorkpageContainer().getCurrentWorkpage() == this;
    }

    public void addLifecycleListener(WorkpageDefaultLifecycleListener listener)
    {
        m_lifecycleListeners.add(listener);
    }

    public void addWorkpageProcessingEventListener(IWorkpageProcessingEventListener listener)
    {
        m_processingEventListeners.add(listener);
    }

    public void throwWorkpageProcessingEvent(WorkpageProcessingEvent event)
    {
        for (IWorkpageProcessingEventListener listener : new ArrayList<IWorkpageProcessingEventListener>(m_processingEventListeners))
            listener.processEvent(event);
        if (m_dispatcher.getOwner() instanceof IWorkpageDispatcher)
            ((IWorkpageDispatcher) m_dispatcher.getOwner()).getWorkpage().throwWorkpageProcessingEvent(event);
    }

    public ModalPopup createModalPopupInWorkpageContext()
    {
        return ModalPopup.createInstance();
    }

    public boolean close()
    {
        for (WorkpageDefaultLifecycleListener listener : new ArrayList<WorkpageDefaultLifecycleListener>(m_lifecycleListeners))
        {
            if (!listener.close())
                return false;
        }
        return true;
    }

    /**
     * Tells the listeners and detaches the workpage's dispatcher from its owner.
     */
    public void closeForced()
    {
        for (WorkpageDefaultLifecycleListener listener : new ArrayList<WorkpageDefaultLifecycleListener>(m_lifecycleListeners))
        {
            listener.closeForced();
            listener.reactOnDestroyed();
        }
        if (!m_workplacePage)
            m_dispatcher.setOwner(null);
    }

    public void reactOnShownInContentArea()
    {
        for (WorkpageDefaultLifecycleListener listener : new ArrayList<WorkpageDefaultLifecycleListener>(m_lifecycleListeners))
            listener.reactOnShownInContentArea();
    }

    public void reactOnHiddenInContentArea()
    {
        for (WorkpageDefaultLifecycleListener listener : new ArrayList<WorkpageDefaultLifecycleListener>(m_lifecycleListeners))
            listener.reactOnHiddenInContentArea();
    }

    public void reactOnDisplay()
    {
    }
}
