// Stand-in for the UI framework's PAGEBEANINCLUDENode.
package org.daltenia.jsfserver.elements.componentnodes;

public class PAGEBEANINCLUDENode
{
}
