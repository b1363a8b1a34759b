// Stand-in for the UI framework's TEXTPANE control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class TEXTPANENode extends ComponentNode
{
    public TEXTPANENode setAlign(String value)
    {
        addAttribute("align", value);
        return this;
    }

    public TEXTPANENode setForeground(String value)
    {
        addAttribute("foreground", value);
        return this;
    }

    public TEXTPANENode setHeight(String value)
    {
        addAttribute("height", value);
        return this;
    }

    public TEXTPANENode setRendered(String value)
    {
        addAttribute("rendered", value);
        return this;
    }

    public TEXTPANENode setStyleseq(String value)
    {
        addAttribute("styleseq", value);
        return this;
    }

    public TEXTPANENode setText(String value)
    {
        addAttribute("text", value);
        return this;
    }

    public TEXTPANENode setValign(String value)
    {
        addAttribute("valign", value);
        return this;
    }

    public TEXTPANENode setWidth(String value)
    {
        addAttribute("width", value);
        return this;
    }

    public TEXTPANENode setWordwrap(boolean value)
    {
        addAttribute("wordwrap", "" + value);
        return this;
    }
}
