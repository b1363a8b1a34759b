// Stand-in for the UI framework's macro factory: reads the attribute macros of a web content directory, one file eclntjsfserver/config/macros/<name>.xml per macro.
package org.daltenia.jsfserver.elements.macros;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * A macro file reads e.g. &lt;macro controls="t:field,t:label" params="title,size"
 * attributes="text,width"/&gt;: the controls it applies to (all if left out), its parameter names
 * and the attributes it sets.
 */
public class MacroFactory
{
    static class XMLMacro implements IMacro
    {
        String i_name;

        List<String> i_controls;

        List<String> i_paramNames;

        List<String> i_attributes;

        public String getName()
        {
            return i_name;
        }

        public List<String> getMacroParamNames()
        {
            return i_paramNames;
        }

        public boolean checkIfAttributeIsAffected(String attribute)
        {
            return i_attributes.contains(attribute);
        }
    }

    static Map<String, MacroFactory> s_dirInstances = new HashMap<String, MacroFactory>();

    Map<String, XMLMacro> m_macros = new TreeMap<String, XMLMacro>();

    /**
     * The factory of the directory, read on first use; the class loader is the framework's.
     */
    public static synchronized MacroFactory getDirInstance(String webcontentDirectory, ClassLoader classLoader)
    {
        MacroFactory result = s_dirInstances.get(webcontentDirectory);
        if (result == null)
        {
            result = new MacroFactory(new File(webcontentDirectory, "eclntjsfserver/config/macros"));
            s_dirInstances.put(webcontentDirectory, result);
        }
        return result;
    }

    /**
     * Forgets the factories read so far, so that the next getDirInstance reads the files again.
     */
    public static synchronized void refreshDirInstances()
    {
        s_dirInstances.clear();
    }

    MacroFactory(File macroDirectory)
    {
        File[] files = macroDirectory.listFiles((dir, name) -> name.endsWith(".xml"));
        if (files == null)
            return;
        for (File file : files)
        {
            try
            {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
                XMLMacro macro = new XMLMacro();
                macro.i_name = file.getName().substring(0, file.getName().length() - ".xml".length());
                macro.i_controls = readList(root, "controls");
                macro.i_paramNames = readList(root, "params");
                macro.i_attributes = readList(root, "attributes");
                m_macros.put(macro.i_name, macro);
            }
            catch (Exception e)
            {
                throw new Error("Problem reading macro file " + file, e);
            }
        }
    }

    private static List<String> readList(Element element, String attribute)
    {
        List<String> result = new ArrayList<String>();
        for (String part : element.getAttribute(attribute).split(","))
        {
            if (part.trim().length() > 0)
                result.add(part.trim());
        }
        return result;
    }

    /**
     * Null if there is no macro of this name.
     */
    public IMacro getMacro(String name)
    {
        return m_macros.get(name);
    }

    /**
     * The macros for a control tag, e.g. "t:field", sorted by name.
     */
    public List<IMacro> getMacros(String tag)
    {
        List<IMacro> result = new ArrayList<IMacro>();
        for (XMLMacro macro : m_macros.values())
        {
            if (macro.i_controls.isEmpty() || macro.i_controls.contains(tag))
                result.add(macro);
        }
        return result;
    }
}
