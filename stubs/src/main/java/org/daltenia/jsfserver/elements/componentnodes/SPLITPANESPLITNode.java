// Stand-in for the UI framework's SPLITPANESPLITNode.
package org.daltenia.jsfserver.elements.componentnodes;

public class SPLITPANESPLITNode
{
}
