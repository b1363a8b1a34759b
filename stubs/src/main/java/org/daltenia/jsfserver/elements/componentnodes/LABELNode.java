// Stand-in for the UI framework's LABEL control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class LABELNode extends ComponentNode
{
    public LABELNode setAlign(String value)
    {
        addAttribute("align", value);
        return this;
    }

    public LABELNode setBackground(String value)
    {
        addAttribute("background", value);
        return this;
    }

    public LABELNode setBorder(String value)
    {
        addAttribute("border", value);
        return this;
    }

    public LABELNode setDragsend(String value)
    {
        addAttribute("dragsend", value);
        return this;
    }

    public LABELNode setFocusable(boolean value)
    {
        addAttribute("focusable", "" + value);
        return this;
    }

    public LABELNode setFont(String value)
    {
        addAttribute("font", value);
        return this;
    }

    public LABELNode setForeground(String value)
    {
        addAttribute("foreground", value);
        return this;
    }

    public LABELNode setFormat(String value)
    {
        addAttribute("format", value);
        return this;
    }

    public LABELNode setFormatmask(String value)
    {
        addAttribute("formatmask", value);
        return this;
    }

    public LABELNode setImage(String value)
    {
        addAttribute("image", value);
        return this;
    }

    public LABELNode setText(String value)
    {
        addAttribute("text", value);
        return this;
    }

    public LABELNode setTimezone(String value)
    {
        addAttribute("timezone", value);
        return this;
    }

    public LABELNode setValign(String value)
    {
        addAttribute("valign", value);
        return this;
    }
}
