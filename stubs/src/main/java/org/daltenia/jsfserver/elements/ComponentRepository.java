// Stand-in for the UI framework's component repository: the control libraries per TLD prefix (run time and design time) and the components and attributes each library defines, read from its TLD or control library XML.
package org.daltenia.jsfserver.elements;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.daltenia.jsfserver.util.WebResourceReader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ComponentRepository
{
    /**
     * A control library: either a JSF tag library (a TLD file with a uri) or a control library
     * XML (cccontrollibrary.xml) that lists the components itself.
     */
    public static class TLDInfo
    {
        String m_prefix;
        String m_packageName;
        String m_tldFileName;
        String m_uri;
        String m_ccControlLibraryXml;
        ClassLoader m_classLoader;
        ComponentRepository m_repository;

        TLDInfo(String prefix, String packageName)
        {
            m_prefix = prefix;
            m_packageName = packageName;
        }

        /**
         * The TLD file is an absolute file name, or a name that the class loader finds as
         * resource (also below META-INF/), or a file below the web application's WEB-INF/.
         */
        public TLDInfo(String prefix, String tldFileName, String packageName, String uri, ClassLoader classLoader)
        {
            this(prefix, packageName);
            m_tldFileName = tldFileName;
            m_uri = uri;
            m_classLoader = classLoader;
        }

        public TLDInfo(String prefix, String packageName, String ccControlLibraryXml, ClassLoader classLoader)
        {
            this(prefix, packageName);
            m_ccControlLibraryXml = ccControlLibraryXml;
            m_classLoader = classLoader;
        }

        public String getPrefix() { return m_prefix; }
        public String getPackageName() { return m_packageName; }
        public String getUri() { return m_uri; }
        public String getCcControlLibraryXml() { return m_ccControlLibraryXml; }

        public boolean isTypeJSFControlLibary()
        {
            return m_tldFileName != null;
        }

        synchronized ComponentRepository getRepository()
        {
            if (m_repository == null)
                m_repository = new ComponentRepository(this);
            return m_repository;
        }
    }

    public static class ComponentInfo
    {
        String m_tagName;
        String m_defaultUpdateAttribute;
        List<String> m_attributes = new ArrayList<String>();
        List<String> m_actions = new ArrayList<String>();

        public String getTagName() { return m_tagName; }
        public String getDefaultUpdateAttribute() { return m_defaultUpdateAttribute; }

        /**
         * The value attributes, in the order of the definition, without the action (method
         * binding) attributes.
         */
        public List<String> getAttributes()
        {
            return m_attributes;
        }

        public List<String> getAttibutesInclActions(boolean sorted)
        {
            List<String> result = new ArrayList<String>(m_attributes);
            result.addAll(m_actions);
            if (sorted)
                Collections.sort(result);
            return result;
        }
    }

    static Map<String, TLDInfo> s_runTimeTLDInfos = new LinkedHashMap<String, TLDInfo>();
    static Map<String, TLDInfo> s_designTimeTLDInfos = new LinkedHashMap<String, TLDInfo>();

    static
    {
        // the framework's own controls
        registerLibrary(new TLDInfo("t", "daltenia.tld", "org.daltenia.jsfserver.elements.impl", "/WEB-INF/daltenia", null));
    }

    public static synchronized void registerLibrary(TLDInfo tldInfo)
    {
        s_runTimeTLDInfos.put(tldInfo.getPrefix(), tldInfo);
    }

    /**
     * Null for an unknown prefix.
     */
    public static synchronized TLDInfo getRunTimeTLDInfo(String prefix)
    {
        return s_runTimeTLDInfos.get(prefix);
    }

    public static synchronized TLDInfo[] getRunTimeTLDInfos()
    {
        return s_runTimeTLDInfos.values().toArray(new TLDInfo[0]);
    }

    /**
     * As getRunTimeTLDInfos, with the library of prefix "t" first.
     */
    public static synchronized TLDInfo[] getRunTimeTLDInfosTFIRST()
    {
        return tFirst(s_runTimeTLDInfos);
    }

    public static synchronized void registerDesignTimeLibrary(TLDInfo tldInfo)
    {
        s_designTimeTLDInfos.put(tldInfo.getPrefix(), tldInfo);
    }

    public static synchronized void unregisterAllDesignTimeLibraries()
    {
        s_designTimeTLDInfos.clear();
    }

    public static synchronized TLDInfo[] getDesignTimeTLDInfos()
    {
        return s_designTimeTLDInfos.values().toArray(new TLDInfo[0]);
    }

    public static synchronized TLDInfo[] getDesignTimeTLDInfosTFIRST()
    {
        return tFirst(s_designTimeTLDInfos);
    }

    static TLDInfo[] tFirst(Map<String, TLDInfo> tldInfos)
    {
        List<TLDInfo> result = new ArrayList<TLDInfo>();
        if (tldInfos.containsKey("t"))
            result.add(tldInfos.get("t"));
        for (TLDInfo tldInfo : tldInfos.values())
            if (!"t".equals(tldInfo.getPrefix()))
                result.add(tldInfo);
        return result.toArray(new TLDInfo[0]);
    }

    /**
     * The repository of the run-time library with the prefix, null for an unknown prefix.
     */
    public static synchronized ComponentRepository getInstance(String prefix)
    {
        TLDInfo tldInfo = s_runTimeTLDInfos.get(prefix);
        return tldInfo == null ? null : tldInfo.getRepository();
    }

    /**
     * The repository of the design-time library with the prefix, null for an unknown prefix.
     */
    public static synchronized ComponentRepository getDesignTimeInstance(String prefix)
    {
        TLDInfo tldInfo = s_designTimeTLDInfos.get(prefix);
        return tldInfo == null ? null : tldInfo.getRepository();
    }

    /**
     * A CC default attribute is one that every component of the "t" library has (design-time
     * library if registered, else the run-time one).
     */
    public static boolean checkIfAttributeIsCCDefault(String attributeName)
    {
        ComponentRepository repository = getDesignTimeInstance("t");
        if (repository == null)
            repository = getInstance("t");
        if (repository == null || repository.m_componentInfos.isEmpty())
            return false;
        for (ComponentInfo ci : repository.m_componentInfos.values())
            if (!ci.getAttibutesInclActions(false).contains(attributeName))
                return false;
        return true;
    }

    /**
     * Parses a control library XML:
     * <controllibrary prefix="x" packagename="a.b"><component name="..." defaultupdateattribute="...">
     * <attribute name="..."/><action name="..."/></component></controllibrary>
     */
    public static TLDInfo parseTLDInfoForCCControlLibraryXml(String xml)
    {
        return parseTLDInfoForCCControlLibraryXml(xml, null);
    }

    static TLDInfo parseTLDInfoForCCControlLibraryXml(String xml, ClassLoader classLoader)
    {
        Element root = parseXML(xml).getDocumentElement();
        return new TLDInfo(root.getAttribute("prefix"), root.getAttribute("packagename"), xml, classLoader);
    }

    /**
     * All cccontrollibrary.xml resources that the class loader finds.
     */
    public static List<TLDInfo> readCCControllibrariesFromClassLoader(ClassLoader classLoader)
    {
        List<TLDInfo> result = new ArrayList<TLDInfo>();
        if (classLoader == null)
            return result;
        try
        {
            Enumeration<URL> urls = classLoader.getResources("cccontrollibrary.xml");
            while (urls.hasMoreElements())
            {
                try (InputStream is = urls.nextElement().openStream())
                {
                    String xml = new String(is.readAllBytes(), StandardCharsets.UTF_8);
                    result.add(parseTLDInfoForCCControlLibraryXml(xml, classLoader));
                }
            }
            return result;
        }
        catch (Exception e)
        {
            throw new Error("Problem reading cccontrollibrary.xml from class loader", e);
        }
    }

    Map<String, ComponentInfo> m_componentInfos = new LinkedHashMap<String, ComponentInfo>();

    ComponentRepository(TLDInfo tldInfo)
    {
        if (tldInfo.m_ccControlLibraryXml != null)
        {
            for (Element c : children(parseXML(tldInfo.m_ccControlLibraryXml).getDocumentElement(), "component"))
            {
                ComponentInfo ci = new ComponentInfo();
                ci.m_tagName = c.getAttribute("name");
                if (c.hasAttribute("defaultupdateattribute"))
                    ci.m_defaultUpdateAttribute = c.getAttribute("defaultupdateattribute");
                for (Element a : children(c, "attribute"))
                    ci.m_attributes.add(a.getAttribute("name"));
                for (Element a : children(c, "action"))
                    ci.m_actions.add(a.getAttribute("name"));
                m_componentInfos.put(ci.m_tagName, ci);
            }
        }
        else if (tldInfo.m_tldFileName != null)
        {
            String tld = readTLD(tldInfo.m_tldFileName, tldInfo.m_classLoader);
            if (tld == null)
                return;
            for (Element tag : children(parseXML(tld).getDocumentElement(), "tag"))
            {
                ComponentInfo ci = new ComponentInfo();
                ci.m_tagName = childText(tag, "name");
                ci.m_defaultUpdateAttribute = childText(tag, "defaultupdateattribute");
                for (Element a : children(tag, "attribute"))
                {
                    boolean isAction = !children(a, "deferred-method").isEmpty() || !children(a, "method-signature").isEmpty();
                    (isAction ? ci.m_actions : ci.m_attributes).add(childText(a, "name"));
                }
                m_componentInfos.put(ci.m_tagName, ci);
            }
        }
    }

    /**
     * Null for an unknown tag name.
     */
    public ComponentInfo getComponentInfo(String tagName)
    {
        return m_componentInfos.get(tagName);
    }

    public Collection<ComponentInfo> getComponentInfos()
    {
        return m_componentInfos.values();
    }

    static String readTLD(String tldFileName, ClassLoader classLoader)
    {
        try
        {
            File file = new File(tldFileName);
            if (file.isAbsolute() && file.isFile())
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            ClassLoader cl = classLoader != null ? classLoader : ComponentRepository.class.getClassLoader();
            String resourceName = tldFileName.startsWith("/") ? tldFileName.substring(1) : tldFileName;
            for (String name : new String[] { resourceName, "META-INF/" + resourceName })
            {
                try (InputStream is = cl.getResourceAsStream(name))
                {
                    if (is != null)
                        return new String(is.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            return WebResourceReader.readUTF8FileIntoString("/WEB-INF/" + resourceName, false);
        }
        catch (Exception e)
        {
            throw new Error("Problem reading TLD: " + tldFileName, e);
        }
    }

    static Document parseXML(String xml)
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception e)
        {
            throw new Error("Problem parsing XML", e);
        }
    }

    /**
     * The child elements of the given name, in document order.
     */
    public static List<Element> children(Element parent, String name)
    {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node instanceof Element && name.equals(((Element) node).getTagName()))
                result.add((Element) node);
        }
        return result;
    }

    static String childText(Element parent, String name)
    {
        List<Element> elements = children(parent, name);
        return elements.isEmpty() ? null : elements.get(0).getTextContent().trim();
    }
}
