// Stand-in for the UI framework's SPLITPANESPLIT control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class SPLITPANESPLITNode extends ComponentNode
{
    public SPLITPANESPLITNode setId(String value)
    {
        addAttribute("id", value);
        return this;
    }
}
