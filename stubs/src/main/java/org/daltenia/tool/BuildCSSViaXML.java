// Stand-in for the UI framework's BuildCSSViaXML.
package org.daltenia.tool;

public class BuildCSSViaXML
{
}
