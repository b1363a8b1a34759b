// Stand-in for the UI framework's CSS builder: merges the riscstyle*.xml files of a style chain, resolves class extends and @variables@, and writes <directory>/<prefix>.css.
package org.daltenia.tool;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.daltenia.ccee.util.CloneUtil;
import org.xml.sax.SAXException;

public class BuildCSSViaXML
{
    /**
     * args[0]: comma separated riscstyle XML file names, the root style first and the edited style
     * last (later files override earlier ones); args[1]: output directory; args[2]: output file
     * prefix. A file name that does not exist (a parent style that only the runtime holds) is
     * skipped.
     */
    public static void main(String[] args)
    {
        try
        {
            CSSStyle combined = new CSSStyle();
            for (String fileName : args[0].split(","))
            {
                fileName = fileName.trim();
                if (fileName.isEmpty() || !new File(fileName).isFile())
                    continue;
                CSSStyle style = new CSSStyle();
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.newSAXParser().parse(new File(fileName), new CSSParser(style));
                mergeStyle(style, combined);
            }
            StringBuilder css = new StringBuilder();
            for (CSSStyleClass styleClass : combined.getStyleClasses().values())
            {
                List<String> chain = new ArrayList<String>();
                chain.add(styleClass.getName());
                CSSStyleClass resolved = resolveExtends(combined, styleClass, chain);
                List<CSSStyleClass> path = new ArrayList<CSSStyleClass>();
                writeRules(combined, resolved, selectorOf(styleClass.getName()), path, css);
            }
            Files.createDirectories(Paths.get(args[1]));
            Files.writeString(Paths.get(args[1], args[2] + ".css"), css.toString(), StandardCharsets.UTF_8);
        }
        catch (IOException | ParserConfigurationException | SAXException e)
        {
            throw new Error("Problem building CSS: " + e, e);
        }
    }

    private static void mergeStyle(CSSStyle from, CSSStyle to)
    {
        to.getVariableValues().putAll(from.getVariableValues());
        to.getVariableCategories().putAll(from.getVariableCategories());
        for (CSSStyleClass styleClass : from.getStyleClasses().values())
        {
            CSSStyleClass existing = to.getStyleClasses().get(styleClass.getName());
            if (existing == null)
                to.addStyleClass(styleClass);
            else
                mergeClass(styleClass, existing);
        }
    }

    private static void mergeClass(CSSStyleClass from, CSSStyleClass to)
    {
        if (from.getExtends() != null)
            to.setExtends(from.getExtends());
        to.getVariableValues().putAll(from.getVariableValues());
        to.getStyleInfos().putAll(from.getStyleInfos());
        to.getRiscInfos().putAll(from.getRiscInfos());
        for (CSSStyleClass sub : from.getSubClasses().values())
        {
            CSSStyleClass existing = to.getSubClasses().get(sub.getName());
            if (existing == null)
                to.addSubClass(sub);
            else
                mergeClass(sub, existing);
        }
    }

    /**
     * A copy of the class (and its nested classes) that also holds what it inherits through
     * extends; its own values win. chain: the top-level class names being resolved, for the loop check.
     */
    private static CSSStyleClass resolveExtends(CSSStyle style, CSSStyleClass styleClass, List<String> chain)
    {
        CSSStyleClass result = (CSSStyleClass) CloneUtil.createClone(styleClass);
        result.getSubClasses().clear();
        for (CSSStyleClass sub : styleClass.getSubClasses().values())
            result.addSubClass(resolveExtends(style, sub, chain));
        CSSStyleClass base = styleClass.getExtends() == null ? null : style.getStyleClasses().get(styleClass.getExtends());
        if (base != null)
        {
            if (chain.contains(base.getName()))
                throw new Error("Style classes extend each other in a loop: " + String.join(" -> ", chain) + " -> " + base.getName());
            chain.add(base.getName());
            inherit(resolveExtends(style, base, chain), result);
            chain.remove(chain.size() - 1);
        }
        return result;
    }

    private static void inherit(CSSStyleClass from, CSSStyleClass to)
    {
        from.getVariableValues().forEach(to.getVariableValues()::putIfAbsent);
        from.getStyleInfos().forEach(to.getStyleInfos()::putIfAbsent);
        from.getRiscInfos().forEach(to.getRiscInfos()::putIfAbsent);
        for (CSSStyleClass sub : from.getSubClasses().values())
        {
            CSSStyleClass existing = to.getSubClasses().get(sub.getName());
            if (existing == null)
                to.addSubClass(sub);
            else
                inherit(sub, existing);
        }
    }

    /**
     * "button" gives ".button"; a name that starts with another character (":root", ".a .b") is
     * taken as selector.
     */
    private static String selectorOf(String name)
    {
        char c = name.isEmpty() ? ' ' : name.charAt(0);
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' ? "." + name : name;
    }

    private static void writeRules(CSSStyle style, CSSStyleClass styleClass, String selector, List<CSSStyleClass> parentPath, StringBuilder css)
    {
        List<CSSStyleClass> path = new ArrayList<CSSStyleClass>(parentPath);
        path.add(styleClass);
        if (!styleClass.getStyleInfos().isEmpty() || !styleClass.getRiscInfos().isEmpty())
        {
            css.append(selector).append("\n{\n");
            for (CSSStyleClassStyle s : styleClass.getStyleInfos().values())
                css.append("    ").append(s.getName()).append(": ").append(resolveVariables(style, path, s.getValue(), new HashSet<String>())).append(";\n");
            for (CSSStyleClassRISCInfo r : styleClass.getRiscInfos().values())
                css.append("    --").append(r.getName()).append(": ").append(resolveVariables(style, path, r.getValue(), new HashSet<String>())).append(";\n");
            css.append("}\n\n");
        }
        for (CSSStyleClass sub : styleClass.getSubClasses().values())
            writeRules(style, sub, selector + sub.getName(), path, css);
    }

    /**
     * Replaces each @name@ by the value of the innermost class of the path that defines it, else
     * by the global variable; variables inside that value are resolved the same way (so a class
     * variable also takes effect inside an inherited or global value). An unknown variable stays as
     * it is.
     */
    private static String resolveVariables(CSSStyle style, List<CSSStyleClass> path, String value, Set<String> resolving)
    {
        if (value == null)
            return "";
        StringBuilder result = new StringBuilder();
        int index = 0;
        while (true)
        {
            int index1 = value.indexOf('@', index);
            int index2 = index1 < 0 ? -1 : value.indexOf('@', index1 + 1);
            if (index2 < 0)
                break;
            String name = value.substring(index1, index2 + 1);
            result.append(value, index, index1);
            int level = path.size() - 1;
            while (level >= 0 && !path.get(level).getVariableValues().containsKey(name))
                level--;
            String varValue = level >= 0 ? path.get(level).getVariableValues().get(name) : style.getVariableValues().get(name);
            if (varValue == null)
            {
                result.append(name);
            }
            else
            {
                if (!resolving.add(name))
                    throw new Error("Variables refer to each other in a loop: " + name);
                result.append(resolveVariables(style, path, varValue, resolving));
                resolving.remove(name);
            }
            index = index2 + 1;
        }
        result.append(value.substring(index));
        return result.toString();
    }
}
