// Stand-in for the UI framework's long polling over a web socket: the same polling, with the client connected by web socket.
package org.daltenia.jsfserver.polling.websocket;

import org.daltenia.jsfserver.polling.DefaultLongPolling;

public class DefaultLongPollingWebSocket extends DefaultLongPolling
{
}
