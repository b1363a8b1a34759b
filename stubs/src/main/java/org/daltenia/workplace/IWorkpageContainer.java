// Stand-in for the UI framework's workpage container: keeps the open workpages of the content area and the current one.
package org.daltenia.workplace;

import java.util.List;

public interface IWorkpageContainer
{
    /**
     * Null if no open workpage has the id.
     */
    IWorkpage getWorkpageForId(String id);

    /**
     * Adds the workpage and makes it the current one.
     */
    void addWorkpage(IWorkpage workpage);

    void switchToWorkpage(IWorkpage workpage);

    /**
     * Closes the workpage if it allows it (IWorkpage.close()).
     */
    void closeWorkpage(IWorkpage workpage);

    void closeWorkpageForced(IWorkpage workpage);

    /**
     * Null if no workpage is open.
     */
    IWorkpage getCurrentWorkpage();

    List<IWorkpage> getAllWorkpages();

    /**
     * The page shown while no workpage is open.
     */
    void setEmptyPage(String page);

    void addWorkpageContainerListener(DefaultWorkpageContainerListener listener);
}
