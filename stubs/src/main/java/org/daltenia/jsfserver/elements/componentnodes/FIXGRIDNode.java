// Stand-in for the UI framework's FIXGRID control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class FIXGRIDNode extends ComponentNode
{
    public FIXGRIDNode setAvoidroundtrips(String value)
    {
        addAttribute("avoidroundtrips", value);
        return this;
    }

    public FIXGRIDNode setBordercolor(String value)
    {
        addAttribute("bordercolor", value);
        return this;
    }

    public FIXGRIDNode setBorderheight(int value)
    {
        addAttribute("borderheight", "" + value);
        return this;
    }

    public FIXGRIDNode setBorderwidth(int value)
    {
        addAttribute("borderwidth", "" + value);
        return this;
    }

    public FIXGRIDNode setDrawoddevenrows(boolean value)
    {
        addAttribute("drawoddevenrows", "" + value);
        return this;
    }

    public FIXGRIDNode setEnabled(boolean value)
    {
        addAttribute("enabled", "" + value);
        return this;
    }

    public FIXGRIDNode setHeight(String value)
    {
        addAttribute("height", value);
        return this;
    }

    public FIXGRIDNode setMultiselect(boolean value)
    {
        addAttribute("multiselect", "" + value);
        return this;
    }

    public FIXGRIDNode setObjectbinding(String value)
    {
        addAttribute("objectbinding", value);
        return this;
    }

    public FIXGRIDNode setPopupmenu(String value)
    {
        addAttribute("popupmenu", value);
        return this;
    }

    public FIXGRIDNode setRowbgpaint(String value)
    {
        addAttribute("rowbgpaint", value);
        return this;
    }

    public FIXGRIDNode setRowheight(int value)
    {
        addAttribute("rowheight", "" + value);
        return this;
    }

    public FIXGRIDNode setRowpopupmenu(String value)
    {
        addAttribute("rowpopupmenu", value);
        return this;
    }

    public FIXGRIDNode setSbvisibleamount(int value)
    {
        addAttribute("sbvisibleamount", "" + value);
        return this;
    }

    public FIXGRIDNode setSelectorcolumn(String value)
    {
        addAttribute("selectorcolumn", value);
        return this;
    }

    public FIXGRIDNode setSuppressheadline(boolean value)
    {
        addAttribute("suppressheadline", "" + value);
        return this;
    }

    public FIXGRIDNode setWidth(String value)
    {
        addAttribute("width", value);
        return this;
    }
}
