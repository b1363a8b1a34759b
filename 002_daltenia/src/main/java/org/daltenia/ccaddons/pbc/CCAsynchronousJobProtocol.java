/*
 * Shares state between a worker thread and page requests: the worker calls
 * addProtocolItemFromAsynchronousProcessing and setProgressValue, while requests read the items,
 * the progress and the finished flag. Items pass through a synchronized buffer that each poll
 * drains into the list the page shows, so that list is touched only in requests. The usual order
 * is openAsBlockingPopup, then setting the close options on the returned bean, then
 * processLongOperation with that bean.
 */
package org.daltenia.ccaddons.pbc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

/**
 * Protocol of a long operation that runs in its own thread: the operation adds protocol items and
 * sets the progress; the page polls (onPollingAction), which shows the items added so far and,
 * once the operation is done, runs the finish operation in the polling request and closes the
 * popup (after the delay) when so configured.
 */
@CCGenClass(expressionBase = "#{d.CCAsynchronousJobProtocol}")
public class CCAsynchronousJobProtocol
    extends PageBeanComponent
    implements Serializable
{
    /**
     * One row of the protocol; it offers only getters, so it does not change after construction.
     */
    public static class ProtocolItem
        implements Serializable
    {
        String i_title;

        String i_text;

        String i_image;

        String i_detail;

        public ProtocolItem(String title, String text, String image, String detail)
        {
            i_title = title;
            i_text = text;
            i_image = image;
            i_detail = detail;
        }

        public String getTitle()
        {
            return i_title;
        }

        public String getText()
        {
            return i_text;
        }

        public String getImage()
        {
            return i_image;
        }

        public String getDetail()
        {
            return i_detail;
        }
    }

    /**
     * Gives the caller both the popup and the bean, which is then passed to processLongOperation.
     */
    public static class OpenPopupResult
    {
        ModalPopup i_popup;

        CCAsynchronousJobProtocol i_protocolBean;

        OpenPopupResult(ModalPopup popup, CCAsynchronousJobProtocol protocolBean)
        {
            i_popup = popup;
            i_protocolBean = protocolBean;
        }

        public ModalPopup getPopup()
        {
            return i_popup;
        }

        public CCAsynchronousJobProtocol getProtocolBean()
        {
            return i_protocolBean;
        }
    }

    /**
     * Cleared after the popup is closed, so the close happens only once.
     */
    IPageBean m_caller;

    List<ProtocolItem> m_items = new ArrayList<ProtocolItem>();

    /**
     * Buffer written by the worker thread, guarded by its own monitor and emptied by
     * onPollingAction.
     */
    List<ProtocolItem> m_asynchronousItems = new ArrayList<ProtocolItem>();

    /**
     * volatile so that a value written by the worker thread is seen by the request reading it.
     */
    volatile int m_progressValue = 0;

    /**
     * Set by the worker thread when the long operation ends, also when it throws.
     */
    volatile boolean m_jobFinished = false;

    Runnable m_finishOperation;

    /**
     * Time in milliseconds of the poll that first saw the job finished; -1 until then.
     */
    long m_finishedTime = -1;

    boolean m_finishedClosePopup = false;

    /**
     * Milliseconds to wait after m_finishedTime before closing; 0 closes the popup in the same
     * poll.
     */
    int m_finishedClosePopupDelay = 0;

    String m_widthTitleColumn;

    boolean m_withInfoPane = false;

    String m_infoPaneImage;

    public String getRootExpressionUsedInPage()
    {
        return "#{d.CCAsynchronousJobProtocol}";
    }

    /**
     * Opens the protocol in a modal popup of the caller, which the user cannot close.
     */
    public static OpenPopupResult openAsBlockingPopup(String title, IPageBean caller)
    {
        CCAsynchronousJobProtocol bean = new CCAsynchronousJobProtocol();
        bean.m_caller = caller;
        ModalPopup popup = caller.openModalPopup(bean, title, 600, 400, new ModalPopup.IModalPopupListener()
        {
            public void reactOnPopupClosedByUser()
            {
            }
        });
        return new OpenPopupResult(popup, bean);
    }

    /**
     * Starts the long operation in its own thread. The finish operation runs in the first polling
     * request after the long operation ended.
     */
    public static void processLongOperation(final CCAsynchronousJobProtocol protocol, final Runnable longOperation, Runnable finishOperation)
    {
        protocol.m_finishOperation = finishOperation;
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    longOperation.run();
                }
                finally
                {
                    // In finally so that the protocol also finishes when the long operation
                    // throws; the exception still ends the thread.
                    protocol.m_jobFinished = true;
                }
            }
        });
        // Daemon, so a running job does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    public void addProtocolItemFromAsynchronousProcessing(ProtocolItem item)
    {
        synchronized (m_asynchronousItems)
        {
            m_asynchronousItems.add(item);
        }
    }

    public void setProgressValue(int progressValue)
    {
        m_progressValue = progressValue;
    }

    public int getProgressValue()
    {
        return m_progressValue;
    }

    public void onPollingAction(ActionEvent event)
    {
        // Read before the buffer is drained: every item added before the job ended is then moved
        // in this same poll, so the finish operation runs with the complete protocol.
        boolean jobFinished = m_jobFinished;
        synchronized (m_asynchronousItems)
        {
            m_items.addAll(m_asynchronousItems);
            m_asynchronousItems.clear();
        }
        // The m_finishedTime < 0 test makes the finish operation run only once, in the first poll
        // that sees the job finished.
        if (jobFinished && m_finishedTime < 0)
        {
            m_finishedTime = System.currentTimeMillis();
            if (m_finishOperation != null)
            {
                m_finishOperation.run();
            }
        }
        // Example: with delay 2000 and the end seen at t=10000, a poll at 11500 keeps the popup
        // and a poll at 12000 or later closes it; the real delay therefore also depends on the
        // polling interval.
        if (m_finishedTime >= 0 && m_finishedClosePopup && m_caller != null && System.currentTimeMillis() - m_finishedTime >= m_finishedClosePopupDelay)
        {
            m_caller.closePopup(this);
            m_caller = null;
        }
    }

    public List<ProtocolItem> getItems()
    {
        return m_items;
    }

    /**
     * Turns true in the poll that noticed the end, after the finish operation has run, not at the
     * moment the thread ends.
     */
    public boolean getFinished()
    {
        return m_finishedTime >= 0;
    }

    public void setFinishedClosePopup(boolean finishedClosePopup)
    {
        m_finishedClosePopup = finishedClosePopup;
    }

    public void setFinishedClosePopupDelay(int finishedClosePopupDelay)
    {
        m_finishedClosePopupDelay = finishedClosePopupDelay;
    }

    public String getWidthTitleColumn()
    {
        return m_widthTitleColumn;
    }

    public void setWidthTitleColumn(String widthTitleColumn)
    {
        m_widthTitleColumn = widthTitleColumn;
    }

    public boolean getWithInfoPane()
    {
        return m_withInfoPane;
    }

    public void setWithInfoPane(boolean withInfoPane)
    {
        m_withInfoPane = withInfoPane;
    }

    public String getInfoPaneImage()
    {
        return m_infoPaneImage;
    }

    public void setInfoPaneImage(String infoPaneImage)
    {
        m_infoPaneImage = infoPaneImage;
    }
}
