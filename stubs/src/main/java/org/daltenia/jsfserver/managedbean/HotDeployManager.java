// Stand-in for the UI framework's HotDeployManager.
package org.daltenia.jsfserver.managedbean;

public class HotDeployManager
{
}
