// Stand-in for the UI framework's PageBeanConfig.
package org.daltenia.jsfserver.pagebean.component;

public class PageBeanConfig
{
}
