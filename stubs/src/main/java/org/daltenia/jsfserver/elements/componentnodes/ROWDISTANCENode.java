// Stand-in for the UI framework's ROWDISTANCENode.
package org.daltenia.jsfserver.elements.componentnodes;

public class ROWDISTANCENode
{
}
