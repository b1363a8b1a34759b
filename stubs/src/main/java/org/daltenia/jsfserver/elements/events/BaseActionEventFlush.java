// Stand-in for the UI framework's BaseActionEventFlush.
package org.daltenia.jsfserver.elements.events;

public class BaseActionEventFlush
{
}
