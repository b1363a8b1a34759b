// Stand-in for the UI framework's workpage start info: the values a workpage starter opens a workpage with.
package org.daltenia.workplace;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WorkpageStartInfo implements IWorkpageStartInfo, Serializable
{
    String m_id;
    String m_text;
    String m_pageBeanName;
    String m_jspPage;
    boolean m_decorated = true;
    boolean m_openMultipleInstances = true;
    Map<String, String> m_params = new HashMap<String, String>();

    public String getId() { return m_id; }
    public void setId(String value) { m_id = value; }

    public String getText() { return m_text; }
    public void setText(String value) { m_text = value; }

    public String getPageBeanName() { return m_pageBeanName; }
    public void setPageBeanName(String value) { m_pageBeanName = value; }

    public String getJspPage() { return m_jspPage; }
    public void setJspPage(String value) { m_jspPage = value; }

    public boolean getDecorated() { return m_decorated; }
    public void setDecorated(boolean value) { m_decorated = value; }

    /**
     * False: a workpage with the same id is switched to instead of opening another.
     */
    public boolean getOpenMultipleInstances() { return m_openMultipleInstances; }
    public void setOpenMultipleInstances(boolean value) { m_openMultipleInstances = value; }

    public String getParam(String name) { return m_params.get(name); }
    public void setParam(String name, String value) { m_params.put(name, value); }
}
