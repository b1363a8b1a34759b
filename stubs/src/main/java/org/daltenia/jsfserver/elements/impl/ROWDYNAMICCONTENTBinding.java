// Stand-in for the UI framework's row dynamic content binding: holds the component node the page bean builds for the row.
package org.daltenia.jsfserver.elements.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ROWDYNAMICCONTENTBinding
{
    /**
     * A control built in Java: its attributes (values, or delegations for bound ones) and its
     * sub nodes.
     */
    public static class ComponentNode
    {
        Map<String, Object> m_attributes = new LinkedHashMap<String, Object>();

        List<ComponentNode> m_subNodes = new ArrayList<ComponentNode>();

        public void addAttribute(String name, String value)
        {
            m_attributes.put(name, value);
        }

        protected void bindAttribute(String name, Object delegation)
        {
            m_attributes.put(name, delegation);
        }

        /**
         * Read when the content is rendered.
         */
        public Map<String, Object> getAttributes()
        {
            return m_attributes;
        }

        public void addSubNode(ComponentNode node)
        {
            m_subNodes.add(node);
        }

        public List<ComponentNode> getSubNodes()
        {
            return m_subNodes;
        }
    }

    ComponentNode m_contentNode;

    public void setContentNode(ComponentNode contentNode)
    {
        m_contentNode = contentNode;
    }

    public ComponentNode getContentNode()
    {
        return m_contentNode;
    }
}
