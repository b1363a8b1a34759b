// Stand-in for the UI framework's page bean config: the init parameters, config sub items and parent exits of a page bean component, read from its [class].config XML.
package org.daltenia.jsfserver.pagebean.component;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Format:
 * <pagebeanconfig>
 *   <param name="padding"/>
 *   <subitem configtype="column"><param name="width"/></subitem>
 *   <parentexit exitid="content"/>
 * </pagebeanconfig>
 */
public class PageBeanConfig
{
    List<PageBeanConfigParam> m_params = new ArrayList<PageBeanConfigParam>();
    List<PageBeanConfigSubItem> m_subItems = new ArrayList<PageBeanConfigSubItem>();
    List<PageBeanConfigParentExit> m_parentExits = new ArrayList<PageBeanConfigParentExit>();

    public static PageBeanConfig createFromXML(String xml)
    {
        try
        {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
            PageBeanConfig result = new PageBeanConfig();
            NodeList nodes = root.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Node node = nodes.item(i);
                if (!(node instanceof Element))
                    continue;
                Element e = (Element) node;
                if (e.getTagName().equals("param"))
                    result.m_params.add(new PageBeanConfigParam(e.getAttribute("name")));
                else if (e.getTagName().equals("parentexit"))
                    result.m_parentExits.add(new PageBeanConfigParentExit(e.getAttribute("exitid")));
                else if (e.getTagName().equals("subitem"))
                {
                    PageBeanConfigSubItem subItem = new PageBeanConfigSubItem(e.getAttribute("configtype"));
                    NodeList params = e.getElementsByTagName("param");
                    for (int j = 0; j < params.getLength(); j++)
                        subItem.getParams().add(new PageBeanConfigParam(((Element) params.item(j)).getAttribute("name")));
                    result.m_subItems.add(subItem);
                }
            }
            return result;
        }
        catch (Exception e)
        {
            throw new Error("Problem parsing page bean config", e);
        }
    }

    public List<PageBeanConfigParam> getParams()
    {
        return m_params;
    }

    public List<PageBeanConfigSubItem> getSubItems()
    {
        return m_subItems;
    }

    public List<PageBeanConfigParentExit> getParentExits()
    {
        return m_parentExits;
    }

    /**
     * Null for an unknown config type.
     */
    public PageBeanConfigSubItem findSubItem(String configtype)
    {
        for (PageBeanConfigSubItem subItem : m_subItems)
            if (configtype.equals(subItem.getConfigtype()))
                return subItem;
        return null;
    }
}
