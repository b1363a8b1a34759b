// Stand-in for the UI framework's DefaultDispatchedPageBean.
package org.daltenia.jsfserver.managedbean;

public class DefaultDispatchedPageBean
{
}
