// Stand-in for the UI framework's PAINTAREAITEM control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class PAINTAREAITEMNode extends ComponentNode
{
    public PAINTAREAITEMNode setActionListener(String value)
    {
        addAttribute("actionListener", value);
        return this;
    }

    public PAINTAREAITEMNode setBackground(String value)
    {
        addAttribute("background", value);
        return this;
    }

    public PAINTAREAITEMNode setBorder(String value)
    {
        addAttribute("border", value);
        return this;
    }

    public PAINTAREAITEMNode setBounds(String value)
    {
        addAttribute("bounds", value);
        return this;
    }

    public PAINTAREAITEMNode setBoundsanchor(String value)
    {
        addAttribute("boundsanchor", value);
        return this;
    }

    public PAINTAREAITEMNode setConnecteditemids(String value)
    {
        addAttribute("connecteditemids", value);
        return this;
    }

    public PAINTAREAITEMNode setDragsend(String value)
    {
        addAttribute("dragsend", value);
        return this;
    }

    public PAINTAREAITEMNode setDropreceive(String value)
    {
        addAttribute("dropreceive", value);
        return this;
    }

    public PAINTAREAITEMNode setFlush(boolean value)
    {
        addAttribute("flush", "" + value);
        return this;
    }

    public PAINTAREAITEMNode setInvokeevent(String value)
    {
        addAttribute("invokeevent", value);
        return this;
    }

    public PAINTAREAITEMNode setItemid(String value)
    {
        addAttribute("itemid", value);
        return this;
    }

    public PAINTAREAITEMNode setLineidsending(String value)
    {
        addAttribute("lineidsending", value);
        return this;
    }

    public PAINTAREAITEMNode setLineidsstarting(String value)
    {
        addAttribute("lineidsstarting", value);
        return this;
    }

    public PAINTAREAITEMNode setMovetofrontonmouseover(boolean value)
    {
        addAttribute("movetofrontonmouseover", "" + value);
        return this;
    }

    public PAINTAREAITEMNode setMovingenabled(String value)
    {
        addAttribute("movingenabled", value);
        return this;
    }

    public PAINTAREAITEMNode setMovingenabled(boolean value)
    {
        addAttribute("movingenabled", "" + value);
        return this;
    }

    public PAINTAREAITEMNode setOpaque(boolean value)
    {
        addAttribute("opaque", "" + value);
        return this;
    }

    public PAINTAREAITEMNode setRendered(String value)
    {
        addAttribute("rendered", value);
        return this;
    }

    public PAINTAREAITEMNode setResizingdirection(String value)
    {
        addAttribute("resizingdirection", value);
        return this;
    }

    public PAINTAREAITEMNode setResizingenabled(String value)
    {
        addAttribute("resizingenabled", value);
        return this;
    }

    public PAINTAREAITEMNode setResizingenabled(boolean value)
    {
        addAttribute("resizingenabled", "" + value);
        return this;
    }

    public PAINTAREAITEMNode setResizingoverrideminimumsize(boolean value)
    {
        addAttribute("resizingoverrideminimumsize", "" + value);
        return this;
    }

    public PAINTAREAITEMNode setSelected(String value)
    {
        addAttribute("selected", value);
        return this;
    }

    public PAINTAREAITEMNode setSelectionenabled(String value)
    {
        addAttribute("selectionenabled", value);
        return this;
    }

    public PAINTAREAITEMNode setStyleseq(String value)
    {
        addAttribute("styleseq", value);
        return this;
    }
}
