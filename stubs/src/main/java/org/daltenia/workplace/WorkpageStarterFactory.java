// Stand-in for the UI framework's workpage starter factory: the starter opens workpages directly in the given container.
package org.daltenia.workplace;

import org.daltenia.jsfserver.pagebean.IPageBean;

public class WorkpageStarterFactory
{
    static IWorkpageStarter s_starter = new WorkpageStarter();

    public static IWorkpageStarter getWorkpageStarter()
    {
        return s_starter;
    }

    static class WorkpageStarter implements IWorkpageStarter
    {
        public void startWorkpage(IWorkpageDispatcher dispatcher, IWorkpageContainer container, IWorkpageStartInfo startInfo)
        {
            startWorkpage(dispatcher, container, startInfo, null);
        }

        public void startWorkpage(IWorkpageStartInfo startInfo, ICreatePageBeanInstance pageBeanCreator)
        {
            WorkpageDispatcher dispatcher = WorkpageDispatcher.getDialogSessionInstance();
            startWorkpage(dispatcher, dispatcher.getWorkpageContainer(), startInfo, pageBeanCreator);
        }

        public void startWorkpage(IWorkpageDispatcher dispatcher, IWorkpageContainer container, IWorkpageStartInfo startInfo, ICreatePageBeanInstance pageBeanCreator)
        {
            if (!startInfo.getOpenMultipleInstances() && container.getWorkpageForId(startInfo.getId()) != null)
            {
                container.switchToWorkpage(container.getWorkpageForId(startInfo.getId()));
                return;
            }
            Workpage workpage;
            if (pageBeanCreator != null)
            {
                IPageBean pageBean = pageBeanCreator.createInstance(startInfo.getPageBeanName(), dispatcher);
                workpage = new WorkpageByPageBean(dispatcher, pageBean, startInfo.getId(), startInfo.getText(), null, startInfo.getDecorated());
                workpage.m_startInfo = startInfo;
            }
            else
            {
                workpage = new Workpage(dispatcher, startInfo.getJspPage(), startInfo.getId(), startInfo.getText(), null, startInfo.getDecorated());
                workpage.m_startInfo = startInfo;
                if (startInfo.getPageBeanName() != null)
                {
                    WorkpageDispatcher workpageDispatcher = workpage.m_dispatcher;
                    Class<?> beanClass = workpageDispatcher.resolveClass(startInfo.getPageBeanName());
                    if (beanClass == null)
                        throw new Error("No page bean class for " + startInfo.getPageBeanName());
                    workpage.m_jspPage = ((IPageBean) workpageDispatcher.getDispatchedBean(beanClass)).getPageName();
                }
            }
            container.addWorkpage(workpage);
        }
    }
}
