// Stand-in for the UI framework's PageBeanConfigParam.
package org.daltenia.jsfserver.pagebean.component;

public class PageBeanConfigParam
{
}
