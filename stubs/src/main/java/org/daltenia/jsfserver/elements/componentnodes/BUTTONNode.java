// Stand-in for the UI framework's BUTTONNode.
package org.daltenia.jsfserver.elements.componentnodes;

public class BUTTONNode
{
}
