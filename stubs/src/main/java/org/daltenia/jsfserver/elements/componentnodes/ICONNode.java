// Stand-in for the UI framework's ICON control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;
import org.daltenia.jsfserver.util.valuemgmt.IActionListenerDelegation;

public class ICONNode extends ComponentNode
{
    public ICONNode setImage(String value)
    {
        addAttribute("image", value);
        return this;
    }

    public ICONNode bindActionListener(IActionListenerDelegation value)
    {
        bindAttribute("actionListener", value);
        return this;
    }
}
