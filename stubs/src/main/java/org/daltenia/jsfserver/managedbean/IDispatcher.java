// Stand-in for the UI framework's IDispatcher.
package org.daltenia.jsfserver.managedbean;

public interface IDispatcher
{
}
