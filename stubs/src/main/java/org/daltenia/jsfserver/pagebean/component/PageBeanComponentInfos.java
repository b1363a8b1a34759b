// Stand-in for the UI framework's page bean component list: the JAXB root of a ccpagebeancomponentinfo.xml.
package org.daltenia.jsfserver.pagebean.component;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * <pagebeancomponentinfos><pagebeancomponent classname="a.b.MyComponent"/></pagebeancomponentinfos>
 */
@XmlRootElement(name = "pagebeancomponentinfos")
public class PageBeanComponentInfos
{
    List<PageBeanComponentInfo> m_pageBeanComponents = new ArrayList<PageBeanComponentInfo>();

    @XmlElement(name = "pagebeancomponent")
    public List<PageBeanComponentInfo> getPageBeanComponents()
    {
        return m_pageBeanComponents;
    }
}
