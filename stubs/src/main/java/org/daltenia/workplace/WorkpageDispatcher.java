// Stand-in for the UI framework's workpage dispatcher: a dispatcher with a workpage container (the top-level one's, shared by its children) and the workpage it serves.
package org.daltenia.workplace;

import org.daltenia.jsfserver.managedbean.DefaultDispatcher;
import org.daltenia.jsfserver.session.DialogSession;
import org.daltenia.jsfserver.util.HttpSessionAccess;

public class WorkpageDispatcher extends DefaultDispatcher implements IWorkpageDispatcher
{
    IWorkpageContainer m_workpageContainer;
    Workpage m_workpage;

    public WorkpageDispatcher()
    {
    }

    public WorkpageDispatcher(IWorkpageContainer workpageContainer)
    {
        m_workpageContainer = workpageContainer;
    }

    /**
     * The dialog session's top-level dispatcher; null if there is none.
     */
    public static WorkpageDispatcher getDialogSessionInstance()
    {
        DialogSession ds = HttpSessionAccess.getCurrentDialogSession();
        return ds == null ? null : (WorkpageDispatcher) ds.getAttribute(SESSIONATTRIBUTE);
    }

    public IWorkpageContainer getWorkpageContainer()
    {
        if (m_workpageContainer == null)
        {
            if (getOwner() instanceof IWorkpageDispatcher)
                m_workpageContainer = ((IWorkpageDispatcher) getOwner()).getWorkpageContainer();
            else
                m_workpageContainer = new WorkpageContainer();
        }
        return m_workpageContainer;
    }

    public IWorkpage getWorkpage()
    {
        if (m_workpage == null)
            m_workpage = new Workpage(this);
        return m_workpage;
    }

    /**
     * A bean created for a workpage that was started with start info is prepared by it.
     */
    @Override
    protected Object createDispatchedBean(Class<?> beanClass)
    {
        Object result = super.createDispatchedBean(beanClass);
        if (result instanceof IPrepareByWorkpageStartInfo && m_workpage != null && m_workpage.getStartInfo() != null)
            ((IPrepareByWorkpageStartInfo) result).prepare(m_workpage.getStartInfo());
        return result;
    }

    /**
     * A new dispatcher of the owner's class below the owner, serving the workpage.
     */
    static WorkpageDispatcher createChildDispatcher(IWorkpageDispatcher owner, Workpage workpage)
    {
        WorkpageDispatcher result;
        try
        {
            try
            {
                result = (WorkpageDispatcher) owner.getClass().getConstructor(IWorkpageContainer.class).newInstance(owner.getWorkpageContainer());
            }
            catch (NoSuchMethodException e)
            {
                result = (WorkpageDispatcher) owner.getClass().getConstructor().newInstance();
            }
        }
        catch (ReflectiveOperationException e)
        {
            throw new Error("Problem creating dispatcher for workpage " + workpage.getId(), e);
        }
        result.m_workpage = workpage;
        result.setOwner(owner);
        return result;
    }
}
