// Stand-in for the UI framework's complex value editor: edits the parts "name:value;name:value" of a complex value, one row per name, and reports OK or cancel.
package org.daltenia.jsfserver.util.pagebeancomponents;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.event.ActionEvent;

import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

public abstract class ComplexValueEditor extends PageBeanComponent
{
    public interface IListener
    {
        void reactOnOK();

        void reactOnCancel();
    }

    Map<String, String> m_values = new LinkedHashMap<String, String>();

    IListener m_listener;

    /**
     * One row per name, filled from the value's part of that name; parts of other names are
     * dropped.
     */
    public void prepare(List<String> names, String complexValue, IListener listener)
    {
        m_listener = listener;
        m_values.clear();
        Map<String, String> parts = decode(complexValue);
        for (String name : names)
            m_values.put(name, parts.get(name));
    }

    /**
     * The rows' values by name, as the page edits them.
     */
    public Map<String, String> getValues()
    {
        return m_values;
    }

    /**
     * The edited value; names without a value are left out.
     */
    public String getComplexValue()
    {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : m_values.entrySet())
        {
            if (entry.getValue() == null || entry.getValue().isEmpty())
                continue;
            if (result.length() > 0)
                result.append(';');
            result.append(entry.getKey()).append(':').append(entry.getValue());
        }
        return result.toString();
    }

    public void onOK(ActionEvent event)
    {
        m_listener.reactOnOK();
    }

    public void onCancel(ActionEvent event)
    {
        m_listener.reactOnCancel();
    }

    private static Map<String, String> decode(String complexValue)
    {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (complexValue == null)
            return result;
        for (String part : complexValue.split(";"))
        {
            int colon = part.indexOf(':');
            if (colon > 0)
                result.put(part.substring(0, colon).trim(), part.substring(colon + 1));
        }
        return result;
    }
}
