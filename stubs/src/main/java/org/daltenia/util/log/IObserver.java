// Stand-in for the UI framework's IObserver.
package org.daltenia.util.log;

public interface IObserver
{
}
