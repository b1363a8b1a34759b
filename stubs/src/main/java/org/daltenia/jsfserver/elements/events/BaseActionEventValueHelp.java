// Stand-in for the UI framework's BaseActionEventValueHelp.
package org.daltenia.jsfserver.elements.events;

public class BaseActionEventValueHelp
{
}
