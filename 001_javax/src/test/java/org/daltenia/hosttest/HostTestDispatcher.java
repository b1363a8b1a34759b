package org.daltenia.hosttest;

import org.daltenia.workplace.IWorkpageContainer;
import org.daltenia.workplace.WorkpageDispatcher;

public class HostTestDispatcher extends WorkpageDispatcher
{
    String m_title = "host";

    public HostTestDispatcher()
    {
    }

    public HostTestDispatcher(IWorkpageContainer workpageContainer)
    {
    }

    protected String getRootExpression()
    {
        return "#{t}";
    }

    public String getTitle() { return m_title; }
    public void setTitle(String value) { m_title = value; }
}
