// Stand-in for the UI framework's PageBeanConfigSubItem.
package org.daltenia.jsfserver.pagebean.component;

public class PageBeanConfigSubItem
{
}
