// Stand-in for the UI framework's BaseActionEventPopupMenuItem.
package org.daltenia.jsfserver.elements.events;

public class BaseActionEventPopupMenuItem
{
}
