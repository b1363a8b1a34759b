// Stand-in for the UI framework's OKPopup.
package org.daltenia.jsfserver.defaultscreens;

public class OKPopup
{
}
