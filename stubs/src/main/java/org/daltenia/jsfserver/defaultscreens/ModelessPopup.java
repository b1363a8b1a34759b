// Stand-in for the UI framework's ModelessPopup.
package org.daltenia.jsfserver.defaultscreens;

public class ModelessPopup
{
    public interface IModelessPopupListener
    {
    }
}
