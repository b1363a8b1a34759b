// Stand-in for the UI framework's DYNAMICCONTENT control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class DYNAMICCONTENTNode extends ComponentNode
{
    public DYNAMICCONTENTNode setContentbinding(String value)
    {
        addAttribute("contentbinding", value);
        return this;
    }
}
