// Stand-in for the UI framework's GRIDCOL control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class GRIDCOLNode extends ComponentNode
{
    public GRIDCOLNode setBackground(String value)
    {
        addAttribute("background", value);
        return this;
    }

    public GRIDCOLNode setForeground(String value)
    {
        addAttribute("foreground", value);
        return this;
    }

    public GRIDCOLNode setText(String value)
    {
        addAttribute("text", value);
        return this;
    }

    public GRIDCOLNode setWidth(String value)
    {
        addAttribute("width", value);
        return this;
    }
}
