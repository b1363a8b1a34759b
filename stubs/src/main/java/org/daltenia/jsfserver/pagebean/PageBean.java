// Stand-in for the UI framework's PageBean.
package org.daltenia.jsfserver.pagebean;

public class PageBean
{
}
