// Stand-in for the UI framework's TEXTAREA control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class TEXTAREANode extends ComponentNode
{
    public TEXTAREANode setActionListener(String value)
    {
        addAttribute("actionListener", value);
        return this;
    }

    public TEXTAREANode setBackground(String value)
    {
        addAttribute("background", value);
        return this;
    }

    public TEXTAREANode setEnabled(boolean value)
    {
        addAttribute("enabled", "" + value);
        return this;
    }

    public TEXTAREANode setFlush(boolean value)
    {
        addAttribute("flush", "" + value);
        return this;
    }

    public TEXTAREANode setHeight(String value)
    {
        addAttribute("height", value);
        return this;
    }

    public TEXTAREANode setRendered(String value)
    {
        addAttribute("rendered", value);
        return this;
    }

    public TEXTAREANode setRequestfocus(String value)
    {
        addAttribute("requestfocus", value);
        return this;
    }

    public TEXTAREANode setStyleseq(String value)
    {
        addAttribute("styleseq", value);
        return this;
    }

    public TEXTAREANode setText(String value)
    {
        addAttribute("text", value);
        return this;
    }

    public TEXTAREANode setWidth(String value)
    {
        addAttribute("width", value);
        return this;
    }

    public TEXTAREANode setWithfocusevent(String value)
    {
        addAttribute("withfocusevent", value);
        return this;
    }
}
