// Stand-in for the UI framework's MENUITEMNode.
package org.daltenia.jsfserver.elements.componentnodes;

public class MENUITEMNode
{
}
