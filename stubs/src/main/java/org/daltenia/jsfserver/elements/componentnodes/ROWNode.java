// Stand-in for the UI framework's ROWNode.
package org.daltenia.jsfserver.elements.componentnodes;

public class ROWNode
{
}
