// Stand-in for the UI framework's YESNOPopup.
package org.daltenia.jsfserver.defaultscreens;

public class YESNOPopup
{
}
