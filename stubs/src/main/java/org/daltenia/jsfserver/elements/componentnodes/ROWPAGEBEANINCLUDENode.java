// Stand-in for the UI framework's ROWPAGEBEANINCLUDENode.
package org.daltenia.jsfserver.elements.componentnodes;

public class ROWPAGEBEANINCLUDENode
{
}
