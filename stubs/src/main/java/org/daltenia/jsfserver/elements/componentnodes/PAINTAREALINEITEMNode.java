// Stand-in for the UI framework's PAINTAREALINEITEMNode.
package org.daltenia.jsfserver.elements.componentnodes;

public class PAINTAREALINEITEMNode
{
}
