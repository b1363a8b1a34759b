// Stand-in for the UI framework's PAINTAREANode.
package org.daltenia.jsfserver.elements.componentnodes;

public class PAINTAREANode
{
}
