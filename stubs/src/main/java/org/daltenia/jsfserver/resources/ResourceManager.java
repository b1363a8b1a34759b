// Stand-in for the UI framework's resource manager: the resource bundles (name, package, resource reader expression) that the resources.xml files of the config directories declare.
package org.daltenia.jsfserver.resources;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Format of resources.xml:
 * <resources><resource name="Texts" package="org.sample" expression="rr"/></resources>
 */
public class ResourceManager
{
    static final String FILE_NAME = "resources.xml";

    Map<String, String> m_resources = new LinkedHashMap<String, String>();
    Map<String, String> m_expressions = new LinkedHashMap<String, String>();

    /**
     * Reads the resources.xml of each directory that has one; a later directory overrides
     * equally named resources of an earlier one.
     */
    public static ResourceManager getInstanceViaFileSystem(String[] configDirs)
    {
        ResourceManager result = new ResourceManager();
        for (String configDir : configDirs)
        {
            File file = new File(configDir, FILE_NAME);
            if (!file.isFile())
                continue;
            try
            {
                NodeList resources = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("resource");
                for (int i = 0; i < resources.getLength(); i++)
                {
                    Element resource = (Element) resources.item(i);
                    result.m_resources.put(resource.getAttribute("name"), resource.getAttribute("package"));
                    result.m_expressions.put(resource.getAttribute("name"), resource.getAttribute("expression"));
                }
            }
            catch (Exception e)
            {
                throw new Error("Problem reading " + file, e);
            }
        }
        return result;
    }

    /**
     * Package by resource name.
     */
    public Map<String, String> getResources()
    {
        return m_resources;
    }

    public String getResourceReaderExpression(String resourceName)
    {
        return m_expressions.get(resourceName);
    }
}
