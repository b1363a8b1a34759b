// Stand-in for the UI framework's page bean config sub item: a config type (t:pagebeanconfig below the component) and its parameters.
package org.daltenia.jsfserver.pagebean.component;

import java.util.ArrayList;
import java.util.List;

public class PageBeanConfigSubItem
{
    String m_configtype;
    List<PageBeanConfigParam> m_params = new ArrayList<PageBeanConfigParam>();

    public PageBeanConfigSubItem(String configtype)
    {
        m_configtype = configtype;
    }

    public String getConfigtype()
    {
        return m_configtype;
    }

    public List<PageBeanConfigParam> getParams()
    {
        return m_params;
    }
}
