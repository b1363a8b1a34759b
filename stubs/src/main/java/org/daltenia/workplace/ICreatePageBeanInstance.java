// Stand-in for the UI framework's page bean factory of a workpage start: creates the bean the new workpage shows.
package org.daltenia.workplace;

import org.daltenia.jsfserver.pagebean.IPageBean;

public interface ICreatePageBeanInstance
{
    IPageBean createInstance(String pageBeanName, IWorkpageDispatcher dispatcher);
}
