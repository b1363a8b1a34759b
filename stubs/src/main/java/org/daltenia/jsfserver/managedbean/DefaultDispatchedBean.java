// Stand-in for the UI framework's DefaultDispatchedBean.
package org.daltenia.jsfserver.managedbean;

public class DefaultDispatchedBean
{
}
