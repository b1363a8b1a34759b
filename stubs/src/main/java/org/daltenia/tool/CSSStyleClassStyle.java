// Stand-in for the UI framework's CSSStyleClassStyle.
package org.daltenia.tool;

public class CSSStyleClassStyle
{
}
