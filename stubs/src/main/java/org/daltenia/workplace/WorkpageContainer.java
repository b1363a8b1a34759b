// Stand-in for the UI framework's workpage container: a list of open workpages and the current one; tells workpages and listeners about switches.
package org.daltenia.workplace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkpageContainer implements IWorkpageContainer, Serializable
{
    List<IWorkpage> m_workpages = new ArrayList<IWorkpage>();
    IWorkpage m_currentWorkpage;
    String m_emptyPage;
    List<DefaultWorkpageContainerListener> m_listeners = new ArrayList<DefaultWorkpageContainerListener>();

    public IWorkpage getWorkpageForId(String id)
    {
        for (IWorkpage workpage : m_workpages)
        {
            if (id != null && id.equals(workpage.getId()))
                return workpage;
        }
        return null;
    }

    public void addWorkpage(IWorkpage workpage)
    {
        m_workpages.add(workpage);
        switchToWorkpage(workpage);
    }

    public void switchToWorkpage(IWorkpage workpage)
    {
        if (m_currentWorkpage != null && m_currentWorkpage != workpage)
            m_currentWorkpage.reactOnHiddenInContentArea();
        m_currentWorkpage = workpage;
        if (workpage != null)
        {
            workpage.reactOnShownInContentArea();
            workpage.reactOnDisplay();
        }
        for (DefaultWorkpageContainerListener listener : new ArrayList<DefaultWorkpageContainerListener>(m_listeners))
            listener.reactOnWorkpageSwitchedTo(workpage);
    }

    public void closeWorkpage(IWorkpage workpage)
    {
        if (workpage.close())
            closeWorkpageForced(workpage);
    }

    /**
     * When the current workpage closes, the last one opened before becomes current.
     */
    public void closeWorkpageForced(IWorkpage workpage)
    {
        if (!m_workpages.remove(workpage))
            return;
        workpage.closeForced();
        if (m_currentWorkpage == workpage)
        {
            m_currentWorkpage = null;
            switchToWorkpage(m_workpages.isEmpty() ? null : m_workpages.get(m_workpages.size() - 1));
        }
    }

    public IWorkpage getCurrentWorkpage()
    {
        return m_currentWorkpage;
    }

    public List<IWorkpage> getAllWorkpages()
    {
        return new ArrayList<IWorkpage>(m_workpages);
    }

    public void setEmptyPage(String page)
    {
        m_emptyPage = page;
    }

    public void addWorkpageContainerListener(DefaultWorkpageContainerListener listener)
    {
        m_listeners.add(listener);
    }
}
