// Stand-in for the UI framework's FIXGRIDNode.
package org.daltenia.jsfserver.elements.componentnodes;

public class FIXGRIDNode
{
}
