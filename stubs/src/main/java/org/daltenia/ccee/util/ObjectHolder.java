// Stand-in for the UI framework's object holder: keeps one object, e.g. for handing a result from one Runnable to another.
package org.daltenia.ccee.util;

public class ObjectHolder<T>
{
    T m_instance;

    public T getInstance()
    {
        return m_instance;
    }

    public void setInstance(T instance)
    {
        m_instance = instance;
    }
}
