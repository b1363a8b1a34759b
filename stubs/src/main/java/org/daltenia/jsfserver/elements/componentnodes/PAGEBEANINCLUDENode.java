// Stand-in for the UI framework's PAGEBEANINCLUDE control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class PAGEBEANINCLUDENode extends ComponentNode
{
    public PAGEBEANINCLUDENode setPagebeanbinding(String value)
    {
        addAttribute("pagebeanbinding", value);
        return this;
    }
}
