// Stand-in for the UI framework's Clipboard.
package org.daltenia.jsfserver.defaultscreens;

public class Clipboard
{
}
