// Stand-in for the UI framework's DefaultLongPolling.
package org.daltenia.jsfserver.polling;

public class DefaultLongPolling
{
}
