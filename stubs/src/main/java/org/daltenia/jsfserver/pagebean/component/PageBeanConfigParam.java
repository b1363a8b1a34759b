// Stand-in for the UI framework's page bean config parameter: the name of an init or config parameter.
package org.daltenia.jsfserver.pagebean.component;

public class PageBeanConfigParam
{
    String m_name;

    public PageBeanConfigParam(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }
}
