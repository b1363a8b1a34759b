// Stand-in for the UI framework's BaseActionEventFocusLost.
package org.daltenia.jsfserver.elements.events;

public class BaseActionEventFocusLost
{
}
