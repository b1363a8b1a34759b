// Stand-in for the UI framework's OK popup: a page bean with title and text shown in a modal popup; the user's OK click (onOK) closes it and tells the listener.
package org.daltenia.jsfserver.defaultscreens;

import javax.faces.event.ActionEvent;

import org.daltenia.jsfserver.pagebean.PageBean;

public class OKPopup extends PageBean
{
    public interface IOKListener
    {
        void reactOnOK();
    }

    String m_title;
    String m_text;
    IOKListener m_listener;
    ModalPopup m_modalPopup = ModalPopup.createInstance();

    public static OKPopup createInstance(String title, String text)
    {
        return createInstance(title, text, null);
    }

    /**
     * Opens the popup; the listener may be null.
     */
    public static OKPopup createInstance(String title, String text, IOKListener listener)
    {
        OKPopup result = new OKPopup();
        result.m_title = title;
        result.m_text = text;
        result.m_listener = listener;
        result.m_modalPopup.open(result, title, 0, 0, (ModalPopup.IModalPopupListener) null);
        return result;
    }

    public String getTitle() { return m_title; }
    public String getText() { return m_text; }

    public ModalPopup getModalPopup() { return m_modalPopup; }

    public void onOK(ActionEvent event)
    {
        m_modalPopup.close();
        if (m_listener != null)
            m_listener.reactOnOK();
    }
}
