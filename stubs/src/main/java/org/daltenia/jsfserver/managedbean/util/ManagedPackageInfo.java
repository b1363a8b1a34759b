// Stand-in for the UI framework's ManagedPackageInfo.
package org.daltenia.jsfserver.managedbean.util;

public class ManagedPackageInfo
{
}
