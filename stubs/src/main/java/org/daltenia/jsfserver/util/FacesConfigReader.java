// Stand-in for the UI framework's faces-config reader: finds a managed bean (name and class) in a faces-config.xml.
package org.daltenia.jsfserver.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FacesConfigReader
{
    public static class ManagedBean
    {
        String m_className;

        public String getClassName() { return m_className; }
    }

    /**
     * The managed-bean element with the managed-bean-name; null when there is none or the XML is
     * null.
     */
    public static ManagedBean getManagedBeanFromFacesConfigXml(String xml, String beanName)
    {
        if (xml == null)
            return null;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            NodeList beans = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getElementsByTagName("managed-bean");
            for (int i = 0; i < beans.getLength(); i++)
            {
                Element bean = (Element) beans.item(i);
                if (beanName != null && beanName.equals(text(bean, "managed-bean-name")))
                {
                    ManagedBean result = new ManagedBean();
                    result.m_className = text(bean, "managed-bean-class");
                    return result;
                }
            }
            return null;
        }
        catch (Exception e)
        {
            throw new Error("Problem reading faces config XML", e);
        }
    }

    static String text(Element parent, String name)
    {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
