// Stand-in for the UI framework's TABBEDPANETABNode.
package org.daltenia.jsfserver.elements.componentnodes;

public class TABBEDPANETABNode
{
}
