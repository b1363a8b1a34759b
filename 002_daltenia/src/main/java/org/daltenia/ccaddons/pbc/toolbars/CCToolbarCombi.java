/*
 * Binds four style parts of an edited object to a page under #{d.CCToolbarCombi}: border, font,
 * background and foreground. Each part follows one pattern. The getter and the availability flag
 * read from the listener given to prepare, and the setter writes to it. The action asks the
 * listener to react. Getters return null and availability returns false while no listener is set,
 * so a page rendered before prepare shows no part. Setters and actions use the listener without a
 * null check, so prepare must come first.
 */
package org.daltenia.ccaddons.pbc.toolbars;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

/**
 * Toolbar for border, font, background and foreground of some object. Values are read from and
 * written to the listener; an action after a change tells the listener to apply it. Each part is
 * shown only when the listener says it is available.
 */
@CCGenClass(expressionBase = "#{d.CCToolbarCombi}")
public class CCToolbarCombi
    extends PageBeanComponent
    implements Serializable
{
    /**
     * Implemented by the owner of the edited object; each part needs a value getter and setter, an
     * update reaction and an availability flag.
     */
    public interface IListener
    {
        public String getBorder();

        public void setBorder(String value);

        public void reactOnUpdateBorder();

        public boolean getAvailableBorder();

        public String getFont();

        public void setFont(String value);

        public void reactOnUpdateFont();

        public boolean getAvailableFont();

        public String getBackground();

        public void setBackground(String value);

        public void reactOnUpdateBackground();

        public boolean getAvailableBackground();

        public String getForeground();

        public void setForeground(String value);

        public void reactOnUpdateForeground();

        public boolean getAvailableForeground();
    }

    /**
     * Set only by prepare and null until then.
     */
    private IListener m_listener;

    /**
     * Returns the same expression as the expressionBase in the class annotation.
     */
    public String getRootExpressionUsedInPage()
    {
        return "#{d.CCToolbarCombi}";
    }

    public void prepare(IListener listener)
    {
        m_listener = listener;
    }

    public String getBorder()
    {
        return m_listener == null ? null : m_listener.getBorder();
    }

    /**
     * Needs prepare to have been called, unlike getBorder, which tolerates a missing listener.
     */
    public void setBorder(String value)
    {
        m_listener.setBorder(value);
    }

    public boolean getAvailableBorder()
    {
        return m_listener != null && m_listener.getAvailableBorder();
    }

    /**
     * The event itself is not read; only the listener's reaction runs.
     */
    public void onBorderAction(ActionEvent event)
    {
        m_listener.reactOnUpdateBorder();
    }

    public String getFont()
    {
        return m_listener == null ? null : m_listener.getFont();
    }

    public void setFont(String value)
    {
        m_listener.setFont(value);
    }

    public boolean getAvailableFont()
    {
        return m_listener != null && m_listener.getAvailableFont();
    }

    public void onFontAction(ActionEvent event)
    {
        m_listener.reactOnUpdateFont();
    }

    public String getBackground()
    {
        return m_listener == null ? null : m_listener.getBackground();
    }

    public void setBackground(String value)
    {
        m_listener.setBackground(value);
    }

    public boolean getAvailableBackground()
    {
        return m_listener != null && m_listener.getAvailableBackground();
    }

    public void onBackgroundAction(ActionEvent event)
    {
        m_listener.reactOnUpdateBackground();
    }

    public String getForeground()
    {
        return m_listener == null ? null : m_listener.getForeground();
    }

    public void setForeground(String value)
    {
        m_listener.setForeground(value);
    }

    public boolean getAvailableForeground()
    {
        return m_listener != null && m_listener.getAvailableForeground();
    }

    public void onForegroundAction(ActionEvent event)
    {
        m_listener.reactOnUpdateForeground();
    }
}
