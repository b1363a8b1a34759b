// Stand-in for the UI framework's PAINTAREA control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class PAINTAREANode extends ComponentNode
{
    public PAINTAREANode setWithrangeselection(boolean value)
    {
        addAttribute("withrangeselection", "" + value);
        return this;
    }
}
