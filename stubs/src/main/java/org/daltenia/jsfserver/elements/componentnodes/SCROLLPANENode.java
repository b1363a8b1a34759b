// Stand-in for the UI framework's SCROLLPANENode.
package org.daltenia.jsfserver.elements.componentnodes;

public class SCROLLPANENode
{
}
