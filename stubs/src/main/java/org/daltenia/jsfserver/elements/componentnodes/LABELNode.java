// Stand-in for the UI framework's LABELNode.
package org.daltenia.jsfserver.elements.componentnodes;

public class LABELNode
{
}
