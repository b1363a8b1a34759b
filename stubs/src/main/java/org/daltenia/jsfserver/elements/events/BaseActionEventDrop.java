// Stand-in for the UI framework's BaseActionEventDrop.
package org.daltenia.jsfserver.elements.events;

public class BaseActionEventDrop
{
}
