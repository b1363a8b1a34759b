// Stand-in for the UI framework's valid values binding: the values a combo box offers, each with its text, in the order added or sorted.
package org.daltenia.jsfserver.elements.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ValidValuesBinding
{
    public static class ValidValue
    {
        String m_value;

        String m_text;

        ValidValue(String value, String text)
        {
            m_value = value;
            m_text = text;
        }

        public String getValue()
        {
            return m_value;
        }

        /**
         * Null if only the value is shown.
         */
        public String getText()
        {
            return m_text;
        }
    }

    List<ValidValue> m_validValues = new ArrayList<ValidValue>();

    /**
     * A value that is not a string is kept as its string form, e.g. 3 as "3".
     */
    public void addValidValue(Object value, String text)
    {
        m_validValues.add(new ValidValue(String.valueOf(value), text));
    }

    public Iterator<ValidValue> getValidValues()
    {
        return m_validValues.iterator();
    }

    public int size()
    {
        return m_validValues.size();
    }

    public void clear()
    {
        m_validValues.clear();
    }

    public void sortByValue()
    {
        sortByValue(Comparator.<String>naturalOrder());
    }

    public void sortByValue(Comparator<String> comparator)
    {
        m_validValues.sort((a, b) -> comparator.compare(a.m_value, b.m_value));
    }

    /**
     * Sorts by the text shown, which is the value where no text is given.
     */
    public void sortByName()
    {
        m_validValues.sort(Comparator.comparing(vv -> vv.m_text != null ? vv.m_text : vv.m_value));
    }
}
