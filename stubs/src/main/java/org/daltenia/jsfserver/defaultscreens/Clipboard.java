// Stand-in for the UI framework's client clipboard access: the copied text is kept in the dialog session's screens.
package org.daltenia.jsfserver.defaultscreens;

public class Clipboard
{
    public static void copyToClientClipboard(String text)
    {
        DefaultScreens.getSessionAccess().m_clientClipboard = text;
    }
}
