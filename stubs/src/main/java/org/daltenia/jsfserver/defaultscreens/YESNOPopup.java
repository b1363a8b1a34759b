// Stand-in for the UI framework's yes/no popup: a page bean with title and text shown in a modal popup; the user's click (onYes / onNo) closes it and tells the listener.
package org.daltenia.jsfserver.defaultscreens;

import javax.faces.event.ActionEvent;

import org.daltenia.jsfserver.pagebean.PageBean;

public class YESNOPopup extends PageBean
{
    public interface IYesNoListener
    {
        void reactOnYes();

        void reactOnNo();
    }

    String m_title;
    String m_text;
    String m_textYes = "Yes";
    String m_textNo = "No";
    String m_icon;
    String m_imageBackgroundColor;
    IYesNoListener m_listener;
    ModalPopup m_modalPopup = ModalPopup.createInstance();

    public static YESNOPopup createInstance(String title, String text, IYesNoListener listener)
    {
        YESNOPopup result = new YESNOPopup();
        result.m_title = title;
        result.m_text = text;
        result.m_listener = listener;
        result.m_modalPopup.open(result, title, 0, 0, (ModalPopup.IModalPopupListener) null);
        return result;
    }

    /**
     * True while a yes/no popup of the dialog session is open.
     */
    public static boolean checkIfAlreadyOpened()
    {
        for (ModelessPopup popup : DefaultScreens.getSessionAccess().getOpenPopups())
        {
            if (popup.getPageBean() instanceof YESNOPopup)
                return true;
        }
        return false;
    }

    public String getTitle() { return m_title; }
    public String getText() { return m_text; }

    public String getTextYes() { return m_textYes; }
    public void setTextYes(String value) { m_textYes = value; }

    public String getTextNo() { return m_textNo; }
    public void setTextNo(String value) { m_textNo = value; }

    public void setIcon(String value) { m_icon = value; }
    public void setImageBackgroundColor(String value) { m_imageBackgroundColor = value; }

    public void setWidth(int value) { m_modalPopup.setWidth(value); }
    public void setHeight(int value) { m_modalPopup.setHeight(value); }

    public ModalPopup getModalPopup() { return m_modalPopup; }

    public void onYes(ActionEvent event)
    {
        m_modalPopup.close();
        m_listener.reactOnYes();
    }

    public void onNo(ActionEvent event)
    {
        m_modalPopup.close();
        m_listener.reactOnNo();
    }
}
