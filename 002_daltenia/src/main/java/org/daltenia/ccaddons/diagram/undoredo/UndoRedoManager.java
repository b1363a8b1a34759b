package org.daltenia.ccaddons.diagram.undoredo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.ccaddons.diagram.Chart;
import org.daltenia.ccaddons.pbc.util.JAXBLogic;

/**
 * Keeps the chart's states as XML. Each push after an undo drops the states that could have been
 * redone. undo and redo return a new Chart read from the stored XML, so the states themselves are
 * never changed; contained page beans are not part of it and are recreated when the chart is shown.
 */
public class UndoRedoManager implements Serializable
{
    List<String> m_states  = new ArrayList<String>();

    int          m_current = -1;

    /**
     * A chart equal to the current state is not stored again, so pushing on every rendering adds
     * a state only after a change.
     */
    public void push(Chart chart)
    {
        String xml = JAXBLogic.marshalObject(chart);
        if (m_current >= 0 && xml.equals(m_states.get(m_current)))
        {
            return;
        }
        while (m_states.size() > m_current + 1)
        {
            m_states.remove(m_states.size() - 1);
        }
        m_states.add(xml);
        m_current++;
    }

    public boolean isUndoPossible()
    {
        return m_current > 0;
    }

    public boolean isRedoPossible()
    {
        return m_current < m_states.size() - 1;
    }

    public Chart undo()
    {
        m_current--;
        return (Chart) JAXBLogic.unmarshalObject(m_states.get(m_current), Chart.class);
    }

    public Chart redo()
    {
        m_current++;
        return (Chart) JAXBLogic.unmarshalObject(m_states.get(m_current), Chart.class);
    }

    public void clear()
    {
        m_states.clear();
        m_current = -1;
    }
}
