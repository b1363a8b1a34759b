// Stand-in for the UI framework's ROWPAGEBEANINCLUDE control node: its attributes and sub nodes for dynamic content.
package org.daltenia.jsfserver.elements.componentnodes;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;
import org.daltenia.jsfserver.pagebean.IPageBean;

public class ROWPAGEBEANINCLUDENode extends ComponentNode
{
    public ROWPAGEBEANINCLUDENode setId(String value)
    {
        addAttribute("id", value);
        return this;
    }

    public ROWPAGEBEANINCLUDENode setPagebeanbinding(String value)
    {
        addAttribute("pagebeanbinding", value);
        return this;
    }

    public ROWPAGEBEANINCLUDENode bindPagebeanbinding(IPageBean value)
    {
        bindAttribute("pagebeanbinding", value);
        return this;
    }
}
