// Stand-in for the UI framework's PageBeanConfigParentExit.
package org.daltenia.jsfserver.pagebean.component;

public class PageBeanConfigParentExit
{
}
