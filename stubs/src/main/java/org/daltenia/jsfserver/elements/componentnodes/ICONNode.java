// Stand-in for the UI framework's ICONNode.
package org.daltenia.jsfserver.elements.componentnodes;

public class ICONNode
{
}
