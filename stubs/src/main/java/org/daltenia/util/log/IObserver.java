// Stand-in for the UI framework's progress observer: receives one message per step of a long operation (e.g. "Copied file: ..." per deployed file).
package org.daltenia.util.log;

public interface IObserver
{
    public void addMessage(String message);
}
