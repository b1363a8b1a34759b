// Stand-in for the UI framework's DRAWAREANode.
package org.daltenia.jsfserver.elements.componentnodes;

public class DRAWAREANode
{
}
