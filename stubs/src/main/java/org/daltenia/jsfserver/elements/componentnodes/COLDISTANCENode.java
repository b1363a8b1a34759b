// Stand-in for the UI framework's COLDISTANCENode.
package org.daltenia.jsfserver.elements.componentnodes;

public class COLDISTANCENode
{
}
