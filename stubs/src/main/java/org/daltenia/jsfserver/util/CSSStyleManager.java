// Stand-in for the UI framework's CSSStyleManager.
package org.daltenia.jsfserver.util;

public class CSSStyleManager
{
}
