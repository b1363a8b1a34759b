// Stand-in for the UI framework's default modeless popup listener: a close by the user closes the opener's popup of the bean.
package org.daltenia.jsfserver.elements.util;

import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.pagebean.IPageBean;

public class DefaultModelessPopupListener implements ModelessPopup.IModelessPopupListener
{
    IPageBean m_opener;
    IPageBean m_pageBean;

    public DefaultModelessPopupListener(IPageBean opener, IPageBean pageBean)
    {
        m_opener = opener;
        m_pageBean = pageBean;
    }

    public void reactOnPopupClosedByUser()
    {
        m_opener.closePopup(m_pageBean);
    }
}
