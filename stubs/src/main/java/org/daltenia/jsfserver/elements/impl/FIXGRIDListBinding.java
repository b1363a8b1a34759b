// Stand-in for the UI framework's grid list binding: keeps the items and the selection, sorts by a property of the items.
package org.daltenia.jsfserver.elements.impl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FIXGRIDListBinding<T extends FIXGRIDItem> extends FIXGRIDBinding<T>
{
    List<T> m_items = new ArrayList<T>();

    boolean m_initialized;

    /**
     * The live list of rows. The first access runs initialize().
     */
    public List<T> getItems()
    {
        if (!m_initialized)
        {
            m_initialized = true;
            initialize();
        }
        return m_items;
    }

    @Override
    List<T> collectItems()
    {
        return getItems();
    }

    /**
     * Called once, when the items are first needed.
     */
    public void initialize()
    {
    }

    /**
     * Sorts the items by the property the reference names, e.g. "tagName" or "xv.category".
     */
    public void sort(String sortReference, boolean ascending)
    {
        sortGrid(sortReference, null, ascending);
    }

    protected void sortGrid(String sortReference, String objectBindingString, boolean ascending)
    {
        Comparator<T> comparator = Comparator.comparing(item -> readProperty(item, sortReference),
            Comparator.nullsFirst(Comparator.naturalOrder()));
        getItems().sort(ascending ? comparator : comparator.reversed());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Comparable readProperty(Object bean, String path)
    {
        try
        {
            Object value = bean;
            for (String name : path.split("\\."))
            {
                if (value == null)
                    return null;
                String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                Method getter;
                try
                {
                    getter = value.getClass().getMethod("get" + suffix);
                }
                catch (NoSuchMethodException e)
                {
                    getter = value.getClass().getMethod("is" + suffix);
                }
                getter.setAccessible(true);
                value = getter.invoke(value);
            }
            if (value == null || value instanceof Comparable)
                return (Comparable) value;
            return value.toString();
        }
        catch (Exception e)
        {
            throw new Error("Cannot read sort property " + path + " of " + bean.getClass().getName(), e);
        }
    }
}
