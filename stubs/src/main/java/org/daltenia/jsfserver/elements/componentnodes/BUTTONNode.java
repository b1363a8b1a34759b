// Stand-in for the UI framework's BUTTON control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class BUTTONNode extends ComponentNode
{
    public BUTTONNode setActionListener(String value)
    {
        addAttribute("actionListener", value);
        return this;
    }

    public BUTTONNode setBackground(String value)
    {
        addAttribute("background", value);
        return this;
    }

    public BUTTONNode setContentareafilled(boolean value)
    {
        addAttribute("contentareafilled", "" + value);
        return this;
    }

    public BUTTONNode setFont(String value)
    {
        addAttribute("font", value);
        return this;
    }

    public BUTTONNode setHeight(String value)
    {
        addAttribute("height", value);
        return this;
    }

    public BUTTONNode setReference(String value)
    {
        addAttribute("reference", value);
        return this;
    }

    public BUTTONNode setRounding(int value)
    {
        addAttribute("rounding", "" + value);
        return this;
    }

    public BUTTONNode setText(String value)
    {
        addAttribute("text", value);
        return this;
    }

    public BUTTONNode setWidth(int value)
    {
        addAttribute("width", "" + value);
        return this;
    }
}
