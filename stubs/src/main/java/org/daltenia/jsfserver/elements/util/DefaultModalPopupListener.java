// Stand-in for the UI framework's default modal popup listener: a close by the user closes the popup (or the opener's popup of the bean).
package org.daltenia.jsfserver.elements.util;

import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.pagebean.IPageBean;

public class DefaultModalPopupListener implements ModalPopup.IModalPopupListener
{
    ModalPopup m_popup;
    IPageBean m_opener;
    IPageBean m_pageBean;

    public DefaultModalPopupListener(ModalPopup popup)
    {
        m_popup = popup;
    }

    public DefaultModalPopupListener(IPageBean opener, IPageBean pageBean)
    {
        m_opener = opener;
        m_pageBean = pageBean;
    }

    public void reactOnPopupClosedByUser()
    {
        if (m_popup != null)
            m_popup.close();
        else
            m_opener.closePopup(m_pageBean);
    }
}
