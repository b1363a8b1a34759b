// Stand-in for the UI framework's SPLITPANE control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;
import org.daltenia.jsfserver.util.valuemgmt.impl.BooleanDelegation;
import org.daltenia.jsfserver.util.valuemgmt.impl.StringDelegation;

public class SPLITPANENode extends ComponentNode
{
    public SPLITPANENode setBackground(String value)
    {
        addAttribute("background", value);
        return this;
    }

    public SPLITPANENode setDividercolor(String value)
    {
        addAttribute("dividercolor", value);
        return this;
    }

    public SPLITPANENode setDividersize(String value)
    {
        addAttribute("dividersize", value);
        return this;
    }

    public SPLITPANENode setHeight(String value)
    {
        addAttribute("height", value);
        return this;
    }

    public SPLITPANENode setId(String value)
    {
        addAttribute("id", value);
        return this;
    }

    public SPLITPANENode setOrientation(String value)
    {
        addAttribute("orientation", value);
        return this;
    }

    public SPLITPANENode setWidth(String value)
    {
        addAttribute("width", value);
        return this;
    }

    public SPLITPANENode setWithwritebackdividerlocation(boolean value)
    {
        addAttribute("withwritebackdividerlocation", "" + value);
        return this;
    }

    public SPLITPANENode bindDividerlocation(StringDelegation value)
    {
        bindAttribute("dividerlocation", value);
        return this;
    }

    public SPLITPANENode bindEnabled(BooleanDelegation value)
    {
        bindAttribute("enabled", value);
        return this;
    }
}
