// Stand-in for the UI framework's DefaultScreens.
package org.daltenia.jsfserver.defaultscreens;

public class DefaultScreens
{
}
