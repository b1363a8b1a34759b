// Stand-in for the UI framework's SPLITPANENode.
package org.daltenia.jsfserver.elements.componentnodes;

public class SPLITPANENode
{
}
