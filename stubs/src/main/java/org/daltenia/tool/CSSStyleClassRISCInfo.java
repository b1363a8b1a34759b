// Stand-in for the UI framework's CSSStyleClassRISCInfo.
package org.daltenia.tool;

public class CSSStyleClassRISCInfo
{
}
