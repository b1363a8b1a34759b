// Stand-in for the UI framework's PageBeanComponentInfos.
package org.daltenia.jsfserver.pagebean.component;

public class PageBeanComponentInfos
{
}
