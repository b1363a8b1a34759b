// Stand-in for the UI framework's AsynchMessageBus.
package org.daltenia.jsfserver.defaultscreens;

public class AsynchMessageBus
{
}
