// Stand-in for the UI framework's PANE control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;
import org.daltenia.jsfserver.util.valuemgmt.IActionListenerDelegation;
import org.daltenia.jsfserver.util.valuemgmt.impl.StringDelegation;

public class PANENode extends ComponentNode
{
    public PANENode setActionListener(String value)
    {
        addAttribute("actionListener", value);
        return this;
    }

    public PANENode setBackground(String value)
    {
        addAttribute("background", value);
        return this;
    }

    public PANENode setBorder(String value)
    {
        addAttribute("border", value);
        return this;
    }

    public PANENode setDragsend(String value)
    {
        addAttribute("dragsend", value);
        return this;
    }

    public PANENode setDropreceive(String value)
    {
        addAttribute("dropreceive", value);
        return this;
    }

    public PANENode setHeight(String value)
    {
        addAttribute("height", value);
        return this;
    }

    public PANENode setHeight(int value)
    {
        addAttribute("height", "" + value);
        return this;
    }

    public PANENode setId(String value)
    {
        addAttribute("id", value);
        return this;
    }

    public PANENode setPadding(String value)
    {
        addAttribute("padding", value);
        return this;
    }

    public PANENode setReference(String value)
    {
        addAttribute("reference", value);
        return this;
    }

    public PANENode setRounding(int value)
    {
        addAttribute("rounding", "" + value);
        return this;
    }

    public PANENode setRowalignmenty(String value)
    {
        addAttribute("rowalignmenty", value);
        return this;
    }

    public PANENode setRowdistance(String value)
    {
        addAttribute("rowdistance", value);
        return this;
    }

    public PANENode setRowdistance(int value)
    {
        addAttribute("rowdistance", "" + value);
        return this;
    }

    public PANENode setWidth(String value)
    {
        addAttribute("width", value);
        return this;
    }

    public PANENode setWidth(int value)
    {
        addAttribute("width", "" + value);
        return this;
    }

    public PANENode bindActionListener(IActionListenerDelegation value)
    {
        bindAttribute("actionListener", value);
        return this;
    }

    public PANENode bindDragsend(StringDelegation value)
    {
        bindAttribute("dragsend", value);
        return this;
    }

    public PANENode bindDropreceive(StringDelegation value)
    {
        bindAttribute("dropreceive", value);
        return this;
    }
}
