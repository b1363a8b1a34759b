// Stand-in for the UI framework's LONGTEXTFIELD control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class LONGTEXTFIELDNode extends ComponentNode
{
    public LONGTEXTFIELDNode setBackground(String value)
    {
        addAttribute("background", value);
        return this;
    }

    public LONGTEXTFIELDNode setBgpaint(String value)
    {
        addAttribute("bgpaint", value);
        return this;
    }

    public LONGTEXTFIELDNode setRequestfocus(String value)
    {
        addAttribute("requestfocus", value);
        return this;
    }

    public LONGTEXTFIELDNode setText(String value)
    {
        addAttribute("text", value);
        return this;
    }
}
