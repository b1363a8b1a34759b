// Stand-in for the UI framework's DefaultDispatcher.
package org.daltenia.jsfserver.managedbean;

public class DefaultDispatcher
{
    public static class DispatchedBeanInfo
    {
    }
    public static class DispatcherInfo
    {
    }
}
