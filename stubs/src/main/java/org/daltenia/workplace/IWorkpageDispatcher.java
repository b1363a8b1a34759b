// Stand-in for the UI framework's workpage dispatcher interface: a dispatcher that knows the workpage container and the workpage it serves.
package org.daltenia.workplace;

import org.daltenia.jsfserver.managedbean.IDispatcher;

public interface IWorkpageDispatcher extends IDispatcher
{
    IWorkpageContainer getWorkpageContainer();

    /**
     * The workpage whose beans this dispatcher creates; for the top-level dispatcher the
     * workplace page itself.
     */
    IWorkpage getWorkpage();
}
