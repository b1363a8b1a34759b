// Stand-in for the UI framework's TEXTAREANode.
package org.daltenia.jsfserver.elements.componentnodes;

public class TEXTAREANode
{
}
