// Stand-in for the UI framework's CSSStyle.
package org.daltenia.tool;

public class CSSStyle
{
}
