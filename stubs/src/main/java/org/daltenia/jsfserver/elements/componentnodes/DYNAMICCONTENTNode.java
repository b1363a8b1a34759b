// Stand-in for the UI framework's DYNAMICCONTENTNode.
package org.daltenia.jsfserver.elements.componentnodes;

public class DYNAMICCONTENTNode
{
}
