// Stand-in for the UI framework's GRIDCOLNode.
package org.daltenia.jsfserver.elements.componentnodes;

public class GRIDCOLNode
{
}
