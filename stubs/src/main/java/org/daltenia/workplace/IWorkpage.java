// Stand-in for the UI framework's workpage interface: one page of the workplace's content area with its own dispatcher, parameters and listeners.
package org.daltenia.workplace;

import org.daltenia.jsfserver.defaultscreens.ModalPopup;

public interface IWorkpage
{
    IWorkpageDispatcher getDispatcher();

    String getId();

    String getJspPage();

    String getTitle();

    void setTitle(String title);

    String getParam(String name);

    boolean isShown();

    void addLifecycleListener(WorkpageDefaultLifecycleListener listener);

    void addWorkpageProcessingEventListener(IWorkpageProcessingEventListener listener);

    /**
     * Passes the event to this workpage's listeners, then to those of the owning dispatcher's
     * workpage, up to the workplace page.
     */
    void throwWorkpageProcessingEvent(WorkpageProcessingEvent event);

    ModalPopup createModalPopupInWorkpageContext();

    /**
     * True if the workpage may be closed now.
     */
    boolean close();

    void closeForced();

    void reactOnShownInContentArea();

    void reactOnHiddenInContentArea();

    void reactOnDisplay();
}
