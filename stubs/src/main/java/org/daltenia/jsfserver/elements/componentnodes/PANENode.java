// Stand-in for the UI framework's PANENode.
package org.daltenia.jsfserver.elements.componentnodes;

public class PANENode
{
}
