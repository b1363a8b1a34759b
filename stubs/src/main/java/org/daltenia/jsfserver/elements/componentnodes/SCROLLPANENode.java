// Stand-in for the UI framework's SCROLLPANE control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class SCROLLPANENode extends ComponentNode
{
    public SCROLLPANENode setBackground(String value)
    {
        addAttribute("background", value);
        return this;
    }

    public SCROLLPANENode setBorder(String value)
    {
        addAttribute("border", value);
        return this;
    }

    public SCROLLPANENode setHeight(String value)
    {
        addAttribute("height", value);
        return this;
    }

    public SCROLLPANENode setHorizontalscrollmode(String value)
    {
        addAttribute("horizontalscrollmode", value);
        return this;
    }

    public SCROLLPANENode setPadding(String value)
    {
        addAttribute("padding", value);
        return this;
    }

    public SCROLLPANENode setRowdistance(int value)
    {
        addAttribute("rowdistance", "" + value);
        return this;
    }

    public SCROLLPANENode setWidth(String value)
    {
        addAttribute("width", value);
        return this;
    }
}
