/*
 * Holds a text and a caller object for one box and, on a click, calls each registered listener
 * with the box itself. One listener can therefore serve many boxes and tell them apart by
 * getReference.
 */
package org.daltenia.ccaddons.pbc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

/**
 * A selectable box, e.g. a node of a CCGraphicalTree. A click tells the listeners; the reference
 * carries the caller's object for the box.
 */
@CCGenClass(expressionBase = "#{d.CCDiagramBox}")
public class CCDiagramBox
    extends PageBeanComponent
    implements Serializable
{
    public static interface IListener
    {
        public void reactOnSelection(CCDiagramBox source);
    }

    List<IListener> m_listeners = new ArrayList<IListener>();

    Object m_reference;

    String m_text;

    public String getRootExpressionUsedInPage()
    {
        return "#{d.CCDiagramBox}";
    }

    public void addListener(IListener listener)
    {
        // Adding the same listener twice has no effect, so it is called once per click.
        if (!m_listeners.contains(listener))
        {
            m_listeners.add(listener);
        }
    }

    public Object getReference()
    {
        return m_reference;
    }

    public void setReference(Object reference)
    {
        m_reference = reference;
    }

    public String getText()
    {
        return m_text;
    }

    public void setText(String text)
    {
        m_text = text;
    }

    public void onSelectAction(ActionEvent event)
    {
        // Iterates over a copy so that a listener may add listeners during the call without a
        // ConcurrentModificationException.
        for (IListener listener : new ArrayList<IListener>(m_listeners))
        {
            listener.reactOnSelection(this);
        }
    }
}
