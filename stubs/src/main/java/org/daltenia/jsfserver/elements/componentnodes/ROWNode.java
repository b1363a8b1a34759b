// Stand-in for the UI framework's ROW control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class ROWNode extends ComponentNode
{
    public ROWNode setColdistance(int value)
    {
        addAttribute("coldistance", "" + value);
        return this;
    }

    public ROWNode setId(String value)
    {
        addAttribute("id", value);
        return this;
    }
}
