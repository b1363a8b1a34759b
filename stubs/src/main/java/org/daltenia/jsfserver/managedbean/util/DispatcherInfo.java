// Stand-in for the UI framework's DispatcherInfo.
package org.daltenia.jsfserver.managedbean.util;

public class DispatcherInfo
{
}
