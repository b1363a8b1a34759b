// Stand-in for the UI framework's BaseActionEventSubpageClick.
package org.daltenia.jsfserver.elements.events;

public class BaseActionEventSubpageClick
{
}
