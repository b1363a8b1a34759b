// Stand-in for the UI framework's page bean component entry of a ccpagebeancomponentinfo.xml: the component's class name.
package org.daltenia.jsfserver.pagebean.component;

import jakarta.xml.bind.annotation.XmlAttribute;

public class PageBeanComponentInfo
{
    String m_className;

    @XmlAttribute(name = "classname")
    public String getClassName()
    {
        return m_className;
    }

    public void setClassName(String value)
    {
        m_className = value;
    }
}
