// Stand-in for the UI framework's IdTextSelection.
package org.daltenia.jsfserver.defaultscreens;

public class IdTextSelection
{
    public static class IdTextLine
    {
    }
}
