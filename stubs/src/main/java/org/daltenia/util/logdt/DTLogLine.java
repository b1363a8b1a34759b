// Stand-in for the UI framework's DTLogLine.
package org.daltenia.util.logdt;

public class DTLogLine
{
}
