// Stand-in for the UI framework's TABBEDPANETAB control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class TABBEDPANETABNode extends ComponentNode
{
    public TABBEDPANETABNode setText(String value)
    {
        addAttribute("text", value);
        return this;
    }
}
