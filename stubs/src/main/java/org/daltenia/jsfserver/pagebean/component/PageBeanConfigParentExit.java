// Stand-in for the UI framework's page bean parent exit: the id of a content area that the page using the component fills.
package org.daltenia.jsfserver.pagebean.component;

public class PageBeanConfigParentExit
{
    String m_exitid;

    public PageBeanConfigParentExit(String exitid)
    {
        m_exitid = exitid;
    }

    public String getExitid()
    {
        return m_exitid;
    }
}
