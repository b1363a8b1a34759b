// Stand-in for the UI framework's DialogMessageBus.
package org.daltenia.jsfserver.messages;

public class DialogMessageBus
{
}
