// Stand-in for the UI framework's workpage bean base: a dispatched bean that reaches its workpage and the workpage container through its dispatcher.
package org.daltenia.workplace;

import org.daltenia.jsfserver.managedbean.DefaultDispatchedBean;

public class WorkpageDispatchedBean extends DefaultDispatchedBean
{
    public WorkpageDispatchedBean(IWorkpageDispatcher dispatcher)
    {
        super(dispatcher);
    }

    @Override
    public IWorkpageDispatcher getOwningDispatcher()
    {
        return (IWorkpageDispatcher) super.getOwningDispatcher();
    }

    public IWorkpage getWorkpage()
    {
        return getOwningDispatcher().getWorkpage();
    }

    public IWorkpageContainer getWorkpageContainer()
    {
        return getOwningDispatcher().getWorkpageContainer();
    }
}
