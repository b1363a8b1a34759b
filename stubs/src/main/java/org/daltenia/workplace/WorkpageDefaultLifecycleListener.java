// Stand-in for the UI framework's WorkpageDefaultLifecycleListener.
package org.daltenia.workplace;

public class WorkpageDefaultLifecycleListener
{
}
