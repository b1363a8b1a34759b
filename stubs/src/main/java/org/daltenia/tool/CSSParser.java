// Stand-in for the UI framework's CSSParser.
package org.daltenia.tool;

public class CSSParser
{
}
