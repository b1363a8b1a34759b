// Stand-in for the UI framework's COLDISTANCE control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class COLDISTANCENode extends ComponentNode
{
    public COLDISTANCENode setWidth(String value)
    {
        addAttribute("width", value);
        return this;
    }

    public COLDISTANCENode setWidth(int value)
    {
        addAttribute("width", "" + value);
        return this;
    }
}
