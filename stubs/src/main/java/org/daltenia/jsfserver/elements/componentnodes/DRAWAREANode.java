// Stand-in for the UI framework's DRAWAREA control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class DRAWAREANode extends ComponentNode
{
    public DRAWAREANode setDrawcommands(String value)
    {
        addAttribute("drawcommands", value);
        return this;
    }
}
