// Stand-in for the UI framework's modal popup: a popup that also takes a modal listener; close() tells the listener once.
package org.daltenia.jsfserver.defaultscreens;

import org.daltenia.jsfserver.pagebean.IPageBean;

public class ModalPopup extends ModelessPopup
{
    public interface IModalPopupListener
    {
        void reactOnPopupClosedByUser();
    }

    IModalPopupListener m_modalPopupListener;

    public static ModalPopup createInstance()
    {
        return new ModalPopup();
    }

    public void open(String page, String title, int width, int height, IModalPopupListener listener)
    {
        m_modalPopupListener = listener;
        show(page, null, title, width, height);
    }

    public void open(IPageBean pageBean, String title, int width, int height, IModalPopupListener listener)
    {
        m_modalPopupListener = listener;
        show(pageBean.getPageName(), pageBean, title, width, height);
    }

    public void setPopupListener(IModalPopupListener value)
    {
        m_modalPopupListener = value;
    }

    @Override
    void reactOnClose()
    {
        super.reactOnClose();
        if (m_modalPopupListener != null)
            m_modalPopupListener.reactOnPopupClosedByUser();
    }
}
