// Stand-in for the UI framework's page bean component info service: a library announces its page bean component classes through java.util.ServiceLoader.
package org.daltenia.jsfserver.pagebean.component;

import java.util.List;

public interface IPageBeanComponentInfoService
{
    public List<Class> getPageBeanComponents();
}
