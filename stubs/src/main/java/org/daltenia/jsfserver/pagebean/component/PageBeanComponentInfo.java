// Stand-in for the UI framework's PageBeanComponentInfo.
package org.daltenia.jsfserver.pagebean.component;

public class PageBeanComponentInfo
{
}
