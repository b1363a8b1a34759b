// Stand-in for the UI framework's page bean base: opens popups showing other page beans (kept in the dialog session) and builds expressions below its root expression.
package org.daltenia.jsfserver.pagebean;

import java.io.Serializable;
import java.util.ArrayList;

import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;

public class PageBean implements IPageBean, Serializable
{
    public String getPageName()
    {
        return null;
    }

    public String getRootExpressionUsedInPage()
    {
        return null;
    }

    public ModalPopup openModalPopup(IPageBean pageBean, String title, int width, int height, ModalPopup.IModalPopupListener listener)
    {
        ModalPopup result = ModalPopup.createInstance();
        result.open(pageBean, title, width, height, listener);
        return result;
    }

    public ModelessPopup openModelessPopup(IPageBean pageBean, String title, int width, int height, ModelessPopup.IModelessPopupListener listener)
    {
        ModelessPopup result = ModelessPopup.createInstance();
        result.open(pageBean, title, width, height, listener);
        return result;
    }

    public void closePopup(IPageBean pageBean)
    {
        for (ModelessPopup popup : new ArrayList<ModelessPopup>(DefaultScreens.getSessionAccess().getOpenPopups()))
        {
            if (popup.getPageBean() == pageBean)
                popup.close();
        }
    }

    /**
     * The expression of a property or method below this bean's root expression:
     * "#{t.Project}" and "onAction" give "#{t.Project.onAction}".
     */
    public String pbx(String name)
    {
        String root = getRootExpressionUsedInPage();
        return root.substring(0, root.length() - 1) + "." + name + "}";
    }
}
