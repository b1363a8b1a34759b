/*
 * Reads a style definition layout, finds each prefixed tag that carries a stylevariant attribute,
 * and merges that tag's other attributes into the named variant of the style read from its
 * style.xml. transferFile derives the style name from the file name, scans the text with TAG and
 * ATTRIBUTE and hands each match to transferControl. After the scan the whole style is written
 * back over style.xml.
 */
package org.daltenia.editor.style;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.util.StyleManager;
import org.daltenia.util.log.CLog;

/**
 * Transfers a style definition layout into a style: a layout "styledef_<style>.jsp" (or .xml)
 * holds controls with a "stylevariant" attribute, and their other attributes become the values
 * of that control variant in the style.xml of style <style>.
 */
public class TransferPageIntoStyle
{
    static final String PREFIX = "styledef_";

    /**
     * Matches an opening or self-closing tag with a namespace prefix, e.g. <t:button text="OK"/>
     * gives group 1 "t:button" and group 2 the attribute run. Only double-quoted values fit, so a
     * tag with a single-quoted attribute is not matched at all.
     */
    static final Pattern TAG = Pattern.compile("<([A-Za-z_][\\w.-]*:[\\w.-]+)((?:\\s+[\\w:.-]+\\s*=\\s*\"[^\"]*\")*)\\s*/?>");

    static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)\\s*=\\s*\"([^\"]*)\"");

    public static void transferFile(ProjectInfo pi, String fileName) throws Exception
    {
        File file = new File(fileName);
        String styleName = file.getName();
        // Example: "styledef_blue.jsp" gives style "blue"; a name without the prefix is rejected
        // before the file is read.
        if (!styleName.startsWith(PREFIX))
            throw new Exception("Not a style definition layout: " + fileName);
        styleName = styleName.substring(PREFIX.length());
        // Only the last extension is cut, so "styledef_a.b.xml" gives "a.b"; the check for a
        // position above 0 leaves a name that starts with a dot whole.
        if (styleName.lastIndexOf('.') > 0)
            styleName = styleName.substring(0, styleName.lastIndexOf('.'));
        String layout = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);

        String styleFileName = pi.getStyleDirectoryName(styleName) + "style.xml";
        // The existing style is read first, so the new values are merged into it instead of
        // replacing it.
        StyleManager.Style style = StyleManager.readDesignTimeStyle(styleName, styleFileName, pi.getCurrentDesignTimeIndependentClassLoader());
        int counter = 0;
        Matcher tagMatcher = TAG.matcher(layout);
        while (tagMatcher.find())
        {
            String tag = tagMatcher.group(1);
            Map<String, String> attributes = new LinkedHashMap<String, String>();
            Matcher attributeMatcher = ATTRIBUTE.matcher(tagMatcher.group(2));
            while (attributeMatcher.find())
                attributes.put(attributeMatcher.group(1), decodeXML(attributeMatcher.group(2)));
            // Removing the attribute both reads the variant and keeps it out of the values that
            // are transferred.
            String variant = attributes.remove("stylevariant");
            if (variant == null)
                continue;
            attributes.remove("id");
            // an add-on list ("variant;addon") defines the first variant
            if (variant.indexOf(';') >= 0)
                variant = variant.substring(0, variant.indexOf(';'));
            // After the cut, ";rounded" leaves an empty name, so it and a blank value both map to
            // "default".
            if (variant.trim().length() == 0)
                variant = "default";
            transferControl(style, tag, variant.trim(), attributes);
            counter++;
        }

        StringBuffer sb = new StringBuffer();
        style.outputXML(sb);
        File styleFile = new File(styleFileName);
        styleFile.getParentFile().mkdirs();
        Files.write(styleFile.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        CLog.L.log(CLog.LL_INF, "Transferred " + counter + " control variants of " + fileName + " into style " + styleFileName);
    }

    private static void transferControl(StyleManager.Style style, String tag, String variant, Map<String, String> attributes)
    {
        // Finds or creates the variant, then the tag info inside it, so several tags of one
        // variant are gathered under the same entry.
        StyleManager.StyleVariant sv = (StyleManager.StyleVariant) style.getVariants().get(variant);
        if (sv == null)
        {
            sv = new StyleManager.StyleVariant();
            sv.setVariantName(variant);
            style.getVariants().put(variant, sv);
        }
        StyleManager.StyleTagInfo sti = sv.getStyleTagInfo(tag);
        if (sti == null)
        {
            sti = new StyleManager.StyleTagInfo(style, sv, tag);
            sv.getTagInfos().put(tag, sti);
        }
        // Attributes are applied in the order they appear in the tag, which the LinkedHashMap
        // keeps.
        for (String name : attributes.keySet())
        {
            StyleManager.StyleAttributeValue sav = new StyleManager.StyleAttributeValue();
            sav.setAttribute(name);
            sav.setValue(attributes.get(name));
            sti.updateParsedAttributeValue(sav);
        }
    }

    private static String decodeXML(String value)
    {
        // "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        return value.replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
