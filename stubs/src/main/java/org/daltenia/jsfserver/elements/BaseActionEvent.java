// Stand-in for the UI framework's BaseActionEvent.
package org.daltenia.jsfserver.elements;

public class BaseActionEvent
{
}
