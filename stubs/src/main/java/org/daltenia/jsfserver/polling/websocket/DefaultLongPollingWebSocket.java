// Stand-in for the UI framework's DefaultLongPollingWebSocket.
package org.daltenia.jsfserver.polling.websocket;

public class DefaultLongPollingWebSocket
{
}
