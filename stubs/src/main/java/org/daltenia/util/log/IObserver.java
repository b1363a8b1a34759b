// Stand-in for the UI framework's progress observer: receives one message per step of a long operation (e.g. "Copied file: ..." per deployed file).
package org.daltenia.util.log;

public interface IObserver
{
    /**
     * The caller that runs the operation marks its start and its end.
     */
    public void start(Object caller);

    public void end(Object caller);

    public void addMessage(String message);
}
