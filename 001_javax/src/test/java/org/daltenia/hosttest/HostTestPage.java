package org.daltenia.hosttest;

import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

public class HostTestPage extends WorkpageDispatchedPageBean
{
    String m_text = "start";

    public HostTestPage(IWorkpageDispatcher dispatcher)
    {
        super(dispatcher);
    }

    public String getPageName() { return "/hosttest/page.xml"; }
    public String getRootExpressionUsedInPage() { return "#{t.HostTestPage}"; }

    public String getText() { return m_text; }
    public void setText(String value) { m_text = value; }
}
