// Stand-in for the UI framework's dispatched bean base: a bean (not a page bean) that its dispatcher creates and hands itself.
package org.daltenia.jsfserver.managedbean;

import java.io.Serializable;

public class DefaultDispatchedBean implements Serializable
{
    IDispatcher m_owningDispatcher;

    public DefaultDispatchedBean(IDispatcher dispatcher)
    {
        m_owningDispatcher = dispatcher;
    }

    public IDispatcher getOwningDispatcher()
    {
        return m_owningDispatcher;
    }
}
