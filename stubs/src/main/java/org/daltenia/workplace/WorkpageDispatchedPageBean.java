// Stand-in for the UI framework's workpage page bean base: a dispatched page bean that reaches its workpage and the workpage container through its dispatcher.
package org.daltenia.workplace;

import org.daltenia.jsfserver.managedbean.DefaultDispatchedPageBean;

public class WorkpageDispatchedPageBean extends DefaultDispatchedPageBean
{
    IWorkpage m_workpage;

    public WorkpageDispatchedPageBean(IWorkpageDispatcher dispatcher)
    {
        super(dispatcher);
    }

    /**
     * A bean created without dispatcher gets the one of the workpage that shows it.
     */
    @Override
    public IWorkpageDispatcher getOwningDispatcher()
    {
        IWorkpageDispatcher result = (IWorkpageDispatcher) super.getOwningDispatcher();
        if (result == null && m_workpage != null)
            return m_workpage.getDispatcher();
        return result;
    }

    public IWorkpage getWorkpage()
    {
        return m_workpage != null ? m_workpage : getOwningDispatcher().getWorkpage();
    }

    public IWorkpageContainer getWorkpageContainer()
    {
        return getOwningDispatcher().getWorkpageContainer();
    }
}
