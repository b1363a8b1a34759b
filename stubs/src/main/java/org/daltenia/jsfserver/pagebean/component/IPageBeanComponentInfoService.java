// Stand-in for the UI framework's IPageBeanComponentInfoService.
package org.daltenia.jsfserver.pagebean.component;

public interface IPageBeanComponentInfoService
{
}
