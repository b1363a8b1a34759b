// Stand-in for the UI framework's dynamic content binding: holds the component nodes the page bean builds.
package org.daltenia.jsfserver.elements.impl;

import java.util.ArrayList;
import java.util.List;

import org.daltenia.jsfserver.elements.impl.ROWDYNAMICCONTENTBinding.ComponentNode;

public class DYNAMICCONTENTBinding
{
    List<? extends ComponentNode> m_contentNodes = new ArrayList<ComponentNode>();

    public void setContentNodes(List<? extends ComponentNode> contentNodes)
    {
        m_contentNodes = contentNodes;
    }

    public List<? extends ComponentNode> getContentNodes()
    {
        return m_contentNodes;
    }
}
