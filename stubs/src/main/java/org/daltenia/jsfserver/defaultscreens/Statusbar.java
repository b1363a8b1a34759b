// Stand-in for the UI framework's Statusbar.
package org.daltenia.jsfserver.defaultscreens;

public class Statusbar
{
}
