// Stand-in for the UI framework's DefaultModalPopupListener.
package org.daltenia.jsfserver.elements.util;

public class DefaultModalPopupListener
{
}
