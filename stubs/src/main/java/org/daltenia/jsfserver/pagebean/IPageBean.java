// Stand-in for the UI framework's IPageBean.
package org.daltenia.jsfserver.pagebean;

public interface IPageBean
{
}
