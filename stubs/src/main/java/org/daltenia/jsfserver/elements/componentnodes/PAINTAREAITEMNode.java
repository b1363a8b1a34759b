// Stand-in for the UI framework's PAINTAREAITEMNode.
package org.daltenia.jsfserver.elements.componentnodes;

public class PAINTAREAITEMNode
{
}
