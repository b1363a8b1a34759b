// Stand-in for the UI framework's MENUITEM control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;
import org.daltenia.jsfserver.util.valuemgmt.IActionListenerDelegation;

public class MENUITEMNode extends ComponentNode
{
    public MENUITEMNode setActionListener(String value)
    {
        addAttribute("actionListener", value);
        return this;
    }

    public MENUITEMNode setCommand(String value)
    {
        addAttribute("command", value);
        return this;
    }

    public MENUITEMNode setReference(String value)
    {
        addAttribute("reference", value);
        return this;
    }

    public MENUITEMNode setText(String value)
    {
        addAttribute("text", value);
        return this;
    }

    public MENUITEMNode bindActionListener(IActionListenerDelegation value)
    {
        bindAttribute("actionListener", value);
        return this;
    }
}
