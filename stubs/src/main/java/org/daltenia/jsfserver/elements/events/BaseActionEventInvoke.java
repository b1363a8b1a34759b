// Stand-in for the UI framework's BaseActionEventInvoke.
package org.daltenia.jsfserver.elements.events;

public class BaseActionEventInvoke
{
}
