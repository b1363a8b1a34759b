// Stand-in for the UI framework's DispatcherInfoUtil.
package org.daltenia.jsfserver.managedbean.util;

public class DispatcherInfoUtil
{
}
