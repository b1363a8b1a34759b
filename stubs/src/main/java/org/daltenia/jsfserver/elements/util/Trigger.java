// Stand-in for the UI framework's Trigger.
package org.daltenia.jsfserver.elements.util;

public class Trigger
{
}
