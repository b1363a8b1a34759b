// Stand-in for the UI framework's TABBEDLINETAB control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class TABBEDLINETABNode extends ComponentNode
{
    public TABBEDLINETABNode setText(String value)
    {
        addAttribute("text", value);
        return this;
    }
}
