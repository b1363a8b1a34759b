// Stand-in for the UI framework's GRIDHEADERNode.
package org.daltenia.jsfserver.elements.componentnodes;

public class GRIDHEADERNode
{
}
