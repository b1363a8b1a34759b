// Stand-in for the UI framework's modeless popup: keeps page or page bean, title, size and listener; open/close register it in the dialog session, and close() tells the listener once.
package org.daltenia.jsfserver.defaultscreens;

import java.io.Serializable;

import org.daltenia.jsfserver.pagebean.IPageBean;

public class ModelessPopup implements Serializable
{
    public interface IModelessPopupListener
    {
        void reactOnPopupClosedByUser();
    }

    public interface IModelessPopupListener2 extends IModelessPopupListener
    {
        void reactOnPopupClosedByClient();
    }

    String m_page;
    IPageBean m_pageBean;
    String m_title;
    int m_width;
    int m_height;
    IModelessPopupListener m_popupListener;
    boolean m_opened;
    boolean m_undecorated;
    boolean m_sizeableIfUndecorated;
    boolean m_closeonclickoutside;
    boolean m_leftTopReferenceCentered;
    boolean m_leftTopReferenceRight;
    boolean m_startfromrootwindow;
    boolean m_openasframe;
    String m_leftTopReferenceComponentId;
    String m_contentReplaceDrillDown;

    public static ModelessPopup createInstance()
    {
        return new ModelessPopup();
    }

    public void open(String page, String title, int width, int height, IModelessPopupListener listener)
    {
        m_popupListener = listener;
        show(page, null, title, width, height);
    }

    public void open(IPageBean pageBean, String title, int width, int height, IModelessPopupListener listener)
    {
        m_popupListener = listener;
        show(pageBean.getPageName(), pageBean, title, width, height);
    }

    void show(String page, IPageBean pageBean, String title, int width, int height)
    {
        m_page = page;
        m_pageBean = pageBean;
        m_title = title;
        m_width = width;
        m_height = height;
        if (!m_opened)
            DefaultScreens.getSessionAccess().getOpenPopups().add(this);
        m_opened = true;
    }

    /**
     * Closes an open popup and then tells its listener, as a close by the user would; closing
     * again does nothing.
     */
    public void close()
    {
        if (!m_opened)
            return;
        m_opened = false;
        DefaultScreens.getSessionAccess().getOpenPopups().remove(this);
        reactOnClose();
    }

    void reactOnClose()
    {
        if (m_popupListener != null)
            m_popupListener.reactOnPopupClosedByUser();
    }

    public boolean isOpened() { return m_opened; }

    public String getPage() { return m_page; }
    public IPageBean getPageBean() { return m_pageBean; }
    public String getTitle() { return m_title; }

    public int getWidth() { return m_width; }
    public void setWidth(int value) { m_width = value; }

    public int getHeight() { return m_height; }
    public void setHeight(int value) { m_height = value; }

    public void setPopupListener(IModelessPopupListener value) { m_popupListener = value; }

    /**
     * Only the client would move the focus.
     */
    public void requestFocus()
    {
    }

    public void setUndecorated(boolean value) { m_undecorated = value; }
    public void setSizeableIfUndecorated(boolean value) { m_sizeableIfUndecorated = value; }
    public void setCloseonclickoutside(boolean value) { m_closeonclickoutside = value; }
    public void setLeftTopReferenceCentered() { m_leftTopReferenceCentered = true; }
    public void setLeftTopReferenceRight() { m_leftTopReferenceRight = true; }
    public void setStartfromrootwindow(boolean value) { m_startfromrootwindow = value; }
    public void setOpenasframe(boolean value) { m_openasframe = value; }
    public void setLefTopReferenceComponentId(String value) { m_leftTopReferenceComponentId = value; }
    public void setContentReplaceDrillDown(String value) { m_contentReplaceDrillDown = value; }
}
