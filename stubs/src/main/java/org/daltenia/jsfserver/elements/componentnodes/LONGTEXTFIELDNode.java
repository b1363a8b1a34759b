// Stand-in for the UI framework's LONGTEXTFIELDNode.
package org.daltenia.jsfserver.elements.componentnodes;

public class LONGTEXTFIELDNode
{
}
