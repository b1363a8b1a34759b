// Stand-in for the UI framework's IMAGE control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class IMAGENode extends ComponentNode
{
    public IMAGENode setActionListener(String value)
    {
        addAttribute("actionListener", value);
        return this;
    }

    public IMAGENode setAlign(String value)
    {
        addAttribute("align", value);
        return this;
    }

    public IMAGENode setBackground(String value)
    {
        addAttribute("background", value);
        return this;
    }

    public IMAGENode setHeight(String value)
    {
        addAttribute("height", value);
        return this;
    }

    public IMAGENode setImage(String value)
    {
        addAttribute("image", value);
        return this;
    }

    public IMAGENode setInvokeevent(String value)
    {
        addAttribute("invokeevent", value);
        return this;
    }

    public IMAGENode setKeepratio(boolean value)
    {
        addAttribute("keepratio", "" + value);
        return this;
    }

    public IMAGENode setReference(String value)
    {
        addAttribute("reference", value);
        return this;
    }

    public IMAGENode setWidth(String value)
    {
        addAttribute("width", value);
        return this;
    }
}
