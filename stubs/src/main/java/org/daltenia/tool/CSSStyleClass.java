// Stand-in for the UI framework's CSSStyleClass.
package org.daltenia.tool;

public class CSSStyleClass
{
}
