// Stand-in for the UI framework's listener of events thrown on a workpage.
package org.daltenia.workplace;

public interface IWorkpageProcessingEventListener
{
    void processEvent(WorkpageProcessingEvent event);
}
