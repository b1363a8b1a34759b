// Stand-in for the UI framework's TABBEDLINE control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class TABBEDLINENode extends ComponentNode
{
    public TABBEDLINENode setCutwidth(boolean value)
    {
        addAttribute("cutwidth", "" + value);
        return this;
    }

    public TABBEDLINENode setValue(String value)
    {
        addAttribute("value", value);
        return this;
    }

    public TABBEDLINENode setWidth(String value)
    {
        addAttribute("width", value);
        return this;
    }
}
