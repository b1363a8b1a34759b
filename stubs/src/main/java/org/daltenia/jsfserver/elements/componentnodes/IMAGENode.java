// Stand-in for the UI framework's IMAGENode.
package org.daltenia.jsfserver.elements.componentnodes;

public class IMAGENode
{
}
