// Stand-in for the UI framework's workpage container listener with an empty default reaction.
package org.daltenia.workplace;

import java.io.Serializable;

public class DefaultWorkpageContainerListener implements Serializable
{
    /**
     * The workpage is null when the last one was closed.
     */
    public void reactOnWorkpageSwitchedTo(IWorkpage workpage)
    {
    }
}
