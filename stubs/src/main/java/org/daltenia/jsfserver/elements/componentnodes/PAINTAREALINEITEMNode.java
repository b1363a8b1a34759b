// Stand-in for the UI framework's PAINTAREALINEITEM control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class PAINTAREALINEITEMNode extends ComponentNode
{
    public PAINTAREALINEITEMNode setActionListener(String value)
    {
        addAttribute("actionListener", value);
        return this;
    }

    public PAINTAREALINEITEMNode setArrowfrom(String value)
    {
        addAttribute("arrowfrom", value);
        return this;
    }

    public PAINTAREALINEITEMNode setArrowto(String value)
    {
        addAttribute("arrowto", value);
        return this;
    }

    public PAINTAREALINEITEMNode setArrowto(int value)
    {
        addAttribute("arrowto", "" + value);
        return this;
    }

    public PAINTAREALINEITEMNode setBounds(String value)
    {
        addAttribute("bounds", value);
        return this;
    }

    public PAINTAREALINEITEMNode setFixinterimpointfirst(boolean value)
    {
        addAttribute("fixinterimpointfirst", "" + value);
        return this;
    }

    public PAINTAREALINEITEMNode setFixinterimpointlast(boolean value)
    {
        addAttribute("fixinterimpointlast", "" + value);
        return this;
    }

    public PAINTAREALINEITEMNode setFlush(boolean value)
    {
        addAttribute("flush", "" + value);
        return this;
    }

    public PAINTAREALINEITEMNode setInterimpoints(String value)
    {
        addAttribute("interimpoints", value);
        return this;
    }

    public PAINTAREALINEITEMNode setInvokeevent(String value)
    {
        addAttribute("invokeevent", value);
        return this;
    }

    public PAINTAREALINEITEMNode setLinecolor(String value)
    {
        addAttribute("linecolor", value);
        return this;
    }

    public PAINTAREALINEITEMNode setLinedash(String value)
    {
        addAttribute("linedash", value);
        return this;
    }

    public PAINTAREALINEITEMNode setLineid(String value)
    {
        addAttribute("lineid", value);
        return this;
    }

    public PAINTAREALINEITEMNode setLinesize(String value)
    {
        addAttribute("linesize", value);
        return this;
    }

    public PAINTAREALINEITEMNode setLinestyle(String value)
    {
        addAttribute("linestyle", value);
        return this;
    }

    public PAINTAREALINEITEMNode setWitheditingofinterimpoints(String value)
    {
        addAttribute("witheditingofinterimpoints", value);
        return this;
    }
}
