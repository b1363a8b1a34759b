// Stand-in for the UI framework's CSS style parser: a SAX handler that reads a riscstyle*.xml file (format: see CSSStyle) into a CSSStyle. The edged/rounded conditions only choose the look in the browser and are kept as values.
package org.daltenia.tool;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CSSParser extends DefaultHandler
{
    CSSStyle m_style;
    Deque<CSSStyleClass> m_classes = new ArrayDeque<CSSStyleClass>();
    boolean m_conditionEdged;
    boolean m_conditionRounded;

    public CSSParser(CSSStyle style)
    {
        m_style = style;
    }

    public void setConditionEdged(boolean value)
    {
        m_conditionEdged = value;
    }

    public void setConditionRounded(boolean value)
    {
        m_conditionRounded = value;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        String name = attributes.getValue("name");
        String value = attributes.getValue("value");
        CSSStyleClass current = m_classes.peek();
        if (current == null && (qName.equals("style") || qName.equals("risc")))
            throw new Error("<" + qName + " name=\"" + name + "\"> stands outside of a <class>");
        switch (qName)
        {
        case "class":
            CSSStyleClass styleClass = new CSSStyleClass();
            styleClass.setName(name);
            styleClass.setExtends(attributes.getValue("extends"));
            if (current == null)
                m_style.addStyleClass(styleClass);
            else
                current.addSubClass(styleClass);
            m_classes.push(styleClass);
            break;
        case "variable":
            if (current != null)
            {
                current.getVariableValues().put(name, value);
                break;
            }
            if (value != null)
                m_style.getVariableValues().put(name, value);
            if (attributes.getValue("category") != null)
                m_style.getVariableCategories().put(name, attributes.getValue("category"));
            break;
        case "style":
            CSSStyleClassStyle style = new CSSStyleClassStyle();
            style.setName(name);
            style.setValue(value);
            current.addStyle(style);
            break;
        case "risc":
            CSSStyleClassRISCInfo riscInfo = new CSSStyleClassRISCInfo();
            riscInfo.setName(name);
            riscInfo.setValue(value);
            current.addRISCInfo(riscInfo);
            break;
        default:
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        if (qName.equals("class"))
            m_classes.pop();
    }
}
