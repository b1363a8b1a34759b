// Stand-in for the UI framework's page bean interface: names its page and root expression, and opens and closes popups showing other page beans.
package org.daltenia.jsfserver.pagebean;

import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;

public interface IPageBean
{
    String getPageName();

    String getRootExpressionUsedInPage();

    ModalPopup openModalPopup(IPageBean pageBean, String title, int width, int height, ModalPopup.IModalPopupListener listener);

    ModelessPopup openModelessPopup(IPageBean pageBean, String title, int width, int height, ModelessPopup.IModelessPopupListener listener);

    /**
     * Closes the open popups that show the page bean.
     */
    void closePopup(IPageBean pageBean);
}
