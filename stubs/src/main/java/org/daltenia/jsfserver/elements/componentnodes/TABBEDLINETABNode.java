// Stand-in for the UI framework's TABBEDLINETABNode.
package org.daltenia.jsfserver.elements.componentnodes;

public class TABBEDLINETABNode
{
}
