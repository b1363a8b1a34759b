// Stand-in for the UI framework's BaseActionEventMessage.
package org.daltenia.jsfserver.elements.events;

public class BaseActionEventMessage
{
}
