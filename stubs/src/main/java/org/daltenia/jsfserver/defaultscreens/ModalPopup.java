// Stand-in for the UI framework's ModalPopup.
package org.daltenia.jsfserver.defaultscreens;

public class ModalPopup
{
    public interface IModalPopupListener
    {
    }
}
