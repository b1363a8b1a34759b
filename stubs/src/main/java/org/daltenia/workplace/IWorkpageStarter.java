// Stand-in for the UI framework's workpage starter: opens a workpage for a start info in a workpage container.
package org.daltenia.workplace;

public interface IWorkpageStarter
{
    /**
     * The page bean class is resolved from the start info's page bean name by the workpage's
     * dispatcher; without a page bean name the start info's page is opened.
     */
    void startWorkpage(IWorkpageDispatcher dispatcher, IWorkpageContainer container, IWorkpageStartInfo startInfo);

    void startWorkpage(IWorkpageDispatcher dispatcher, IWorkpageContainer container, IWorkpageStartInfo startInfo, ICreatePageBeanInstance pageBeanCreator);

    /**
     * Uses the dialog session's top-level dispatcher and its workpage container.
     */
    void startWorkpage(IWorkpageStartInfo startInfo, ICreatePageBeanInstance pageBeanCreator);
}
