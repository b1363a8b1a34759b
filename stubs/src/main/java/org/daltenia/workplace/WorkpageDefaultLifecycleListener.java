// Stand-in for the UI framework's workpage lifecycle listener with default reactions: closing is allowed, the rest does nothing.
package org.daltenia.workplace;

import java.io.Serializable;

public class WorkpageDefaultLifecycleListener implements Serializable
{
    Runnable m_closeContinueOperation;

    public void reactOnShownInContentArea()
    {
    }

    public void reactOnHiddenInContentArea()
    {
    }

    public void reactOnShownInPopup()
    {
    }

    public void reactOnDestroyed()
    {
    }

    /**
     * False keeps the workpage open.
     */
    public boolean close()
    {
        return true;
    }

    public void closeForced()
    {
    }

    public Runnable getCloseContinueOperation() { return m_closeContinueOperation; }
    public void setCloseContinueOperation(Runnable value) { m_closeContinueOperation = value; }
}
