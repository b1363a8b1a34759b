// Stand-in for the UI framework's ServerFileBrowser.
package org.daltenia.jsfserver.defaultscreens;

public class ServerFileBrowser
{
}
