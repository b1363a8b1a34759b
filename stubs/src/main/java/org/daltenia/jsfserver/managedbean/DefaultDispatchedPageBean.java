// Stand-in for the UI framework's dispatched page bean base: a page bean that its dispatcher creates and hands itself.
package org.daltenia.jsfserver.managedbean;

import org.daltenia.jsfserver.pagebean.PageBean;

public class DefaultDispatchedPageBean extends PageBean
{
    IDispatcher m_owningDispatcher;

    public DefaultDispatchedPageBean(IDispatcher dispatcher)
    {
        m_owningDispatcher = dispatcher;
    }

    public IDispatcher getOwningDispatcher()
    {
        return m_owningDispatcher;
    }
}
