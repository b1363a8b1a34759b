// Stand-in for the UI framework's TABBEDLINENode.
package org.daltenia.jsfserver.elements.componentnodes;

public class TABBEDLINENode
{
}
