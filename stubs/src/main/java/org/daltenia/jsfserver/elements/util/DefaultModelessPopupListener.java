// Stand-in for the UI framework's DefaultModelessPopupListener.
package org.daltenia.jsfserver.elements.util;

public class DefaultModelessPopupListener
{
}
