// Stand-in for the UI framework's GRIDHEADER control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class GRIDHEADERNode extends ComponentNode
{
}
