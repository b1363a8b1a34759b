// Stand-in for the UI framework's IActionListenerDelegation.
package org.daltenia.jsfserver.util.valuemgmt;

public interface IActionListenerDelegation
{
}
