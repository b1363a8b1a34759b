// Stand-in for the UI framework's TEXTPANENode.
package org.daltenia.jsfserver.elements.componentnodes;

public class TEXTPANENode
{
}
