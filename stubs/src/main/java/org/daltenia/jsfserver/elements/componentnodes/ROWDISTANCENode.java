// Stand-in for the UI framework's ROWDISTANCE control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class ROWDISTANCENode extends ComponentNode
{
    public ROWDISTANCENode setHeight(String value)
    {
        addAttribute("height", value);
        return this;
    }
}
