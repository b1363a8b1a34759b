/*
 * Holds the text of one editor and passes it, as last set by the page, to the listener on save;
 * cancel passes nothing.
 */
package org.daltenia.ccaddons.pbc.markdown;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

/**
 * Text editor for one markdown file, opened by CCMarkDownDirectory. Save and cancel are passed to
 * the listener.
 */
@CCGenClass(expressionBase = "#{d.CCMarkDownEditor}")
public class CCMarkDownEditor
    extends PageBeanComponent
    implements Serializable
{
    public interface IListener
    {
        public void reactOnSave(String text);

        public void reactOnCancel();
    }

    private IListener m_listener;

    String m_text;

    public String getRootExpressionUsedInPage()
    {
        return "#{d.CCMarkDownEditor}";
    }

    /**
     * Must run before either action, because both actions call the listener without a null check.
     */
    public void prepare(String text, IListener listener)
    {
        m_text = text;
        m_listener = listener;
    }

    public String getText()
    {
        return m_text;
    }

    public void setText(String text)
    {
        m_text = text;
    }

    public void onSaveAction(ActionEvent event)
    {
        // Hands over the current text; closing the editor is left to the listener.
        m_listener.reactOnSave(m_text);
    }

    public void onCancelAction(ActionEvent event)
    {
        m_listener.reactOnCancel();
    }
}
