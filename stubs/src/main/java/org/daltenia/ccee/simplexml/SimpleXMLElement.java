// Stand-in for the UI framework's simple XML element: a name, attributes in file order, and child elements, texts and comments in file order.
package org.daltenia.ccee.simplexml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimpleXMLElement
{
    static class Comment
    {
        String m_text;

        Comment(String text)
        {
            m_text = text;
        }
    }

    String m_name;
    Map<String, String> m_values = new LinkedHashMap<String, String>();
    // SimpleXMLElement, String (text) or Comment
    List<Object> m_nodes = new ArrayList<Object>();
    // comments before the root element and whether the parsed text had an XML declaration
    List<Comment> m_prolog = new ArrayList<Comment>();
    boolean m_declaration;

    public SimpleXMLElement(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    /**
     * Attribute value, null if the attribute is not there.
     */
    public String getValue(String name)
    {
        return m_values.get(name);
    }

    /**
     * A null value is kept in the map but not written.
     */
    public void setValue(String name, String value)
    {
        m_values.put(name, value);
    }

    public void removeValue(String name)
    {
        m_values.remove(name);
    }

    /**
     * The live attribute map: changes go into the element.
     */
    public Map<String, String> getValueMap()
    {
        return m_values;
    }

    public List<SimpleXMLElement> getSubElements()
    {
        List<SimpleXMLElement> result = new ArrayList<SimpleXMLElement>();
        for (Object node : m_nodes)
        {
            if (node instanceof SimpleXMLElement)
                result.add((SimpleXMLElement) node);
        }
        return result;
    }

    public List<SimpleXMLElement> getSubElements(String name)
    {
        List<SimpleXMLElement> result = new ArrayList<SimpleXMLElement>();
        for (SimpleXMLElement sub : getSubElements())
        {
            if (sub.getName().equals(name))
                result.add(sub);
        }
        return result;
    }

    /**
     * The first child element of this name, null if there is none.
     */
    public SimpleXMLElement getSubElement(String name)
    {
        List<SimpleXMLElement> subs = getSubElements(name);
        return subs.isEmpty() ? null : subs.get(0);
    }

    public SimpleXMLElement addSubElement(String name)
    {
        SimpleXMLElement result = new SimpleXMLElement(name);
        m_nodes.add(result);
        return result;
    }

    public void addSubElement(SimpleXMLElement element)
    {
        m_nodes.add(element);
    }

    public void removeSubElement(SimpleXMLElement element)
    {
        m_nodes.removeIf(node -> node == element);
    }

    public void removeAllSubElements(String name)
    {
        m_nodes.removeIf(node -> node instanceof SimpleXMLElement && ((SimpleXMLElement) node).getName().equals(name));
    }

    public String toXML(boolean withHeader)
    {
        return SimpleXML.createXML(this, withHeader);
    }

    /**
     * Indented element per line; an element holding text is written on one line as it was.
     */
    void write(StringBuilder sb, int level, boolean indented)
    {
        if (indented)
            sb.append("    ".repeat(level));
        sb.append('<').append(m_name);
        for (Map.Entry<String, String> entry : m_values.entrySet())
        {
            if (entry.getValue() == null)
                continue;
            sb.append(' ').append(entry.getKey()).append("=\"").append(SimpleXML.escape(entry.getValue(), true)).append('"');
        }
        if (m_nodes.isEmpty())
        {
            sb.append("/>");
        }
        else
        {
            boolean childrenIndented = indented && m_nodes.stream().noneMatch(node -> node instanceof String);
            sb.append('>');
            if (childrenIndented)
                sb.append('\n');
            for (Object node : m_nodes)
            {
                if (node instanceof SimpleXMLElement)
                {
                    ((SimpleXMLElement) node).write(sb, level + 1, childrenIndented);
                }
                else if (node instanceof Comment)
                {
                    if (childrenIndented)
                        sb.append("    ".repeat(level + 1));
                    sb.append("<!--").append(((Comment) node).m_text).append("-->");
                    if (childrenIndented)
                        sb.append('\n');
                }
                else
                {
                    sb.append(SimpleXML.escape((String) node, false));
                }
            }
            if (childrenIndented)
                sb.append("    ".repeat(level));
            sb.append("</").append(m_name).append('>');
        }
        if (indented)
            sb.append('\n');
    }
}
