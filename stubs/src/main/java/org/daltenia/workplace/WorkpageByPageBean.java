// Stand-in for the UI framework's workpage around an existing page bean: shows the bean's page and becomes the bean's workpage.
package org.daltenia.workplace;

import org.daltenia.jsfserver.pagebean.IPageBean;

public class WorkpageByPageBean extends Workpage
{
    IPageBean m_pageBean;

    public WorkpageByPageBean(IWorkpageDispatcher dispatcher, IPageBean pageBean, String id, String title, String iconURL, boolean isDecorated)
    {
        super(dispatcher, pageBean.getPageName(), id, title, iconURL, isDecorated);
        m_pageBean = pageBean;
        if (pageBean instanceof WorkpageDispatchedPageBean)
            ((WorkpageDispatchedPageBean) pageBean).m_workpage = this;
    }

    public IPageBean getPageBean() { return m_pageBean; }
}
