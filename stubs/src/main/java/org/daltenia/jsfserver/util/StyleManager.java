// Stand-in for the UI framework's style manager: reads and writes a style's style.xml (style values, variants with per-control attribute values and their inheritance) and gives the current style's values.
package org.daltenia.jsfserver.util;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.daltenia.jsfserver.elements.ComponentRepository;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Format of style.xml:
 * <style extends="parentstyle">
 *   <stylevalue name="..." value="..."/>
 *   <variant name="default">
 *     <tag name="t:button" extendsparenttag="true" extendstag="t:button" extendsvariant="default">
 *       <attribute name="background" value="#ffffff"/>
 *     </tag>
 *   </variant>
 * </style>
 */
public class StyleManager
{
    /**
     * Name of the style whose values getStyleValue gives; "default" when not set.
     */
    public static final String STYLE_SETTING = "daltenia.style";

    public static class Style
    {
        String m_styleName;
        String m_extends;
        Map<String, StyleValue> m_styleValues = new LinkedHashMap<String, StyleValue>();
        Map<String, StyleVariant> m_variants = new LinkedHashMap<String, StyleVariant>();

        public String getStyleName()
        {
            return m_styleName;
        }

        /**
         * Null for a style that extends no other.
         */
        public String getExtends()
        {
            return m_extends;
        }

        public Map<String, StyleValue> getStyleValues()
        {
            return m_styleValues;
        }

        public Map<String, StyleVariant> getVariants()
        {
            return m_variants;
        }

        public void outputXML(StringBuffer sb)
        {
            sb.append("<style");
            appendAttribute(sb, "extends", m_extends);
            sb.append(">\n");
            for (StyleValue sv : m_styleValues.values())
            {
                sb.append("    <stylevalue");
                appendAttribute(sb, "name", sv.getName());
                appendAttribute(sb, "value", sv.getValue());
                sb.append("/>\n");
            }
            for (StyleVariant variant : m_variants.values())
            {
                sb.append("    <variant");
                appendAttribute(sb, "name", variant.m_variantName);
                sb.append(">\n");
                for (StyleTagInfo sti : variant.m_tagInfos.values())
                {
                    sb.append("        <tag");
                    appendAttribute(sb, "name", sti.m_control);
                    if (sti.m_extendsParentTag)
                        appendAttribute(sb, "extendsparenttag", "true");
                    appendAttribute(sb, "extendstag", sti.m_extendsTag);
                    appendAttribute(sb, "extendsvariant", sti.m_extendsVariant);
                    sb.append(">\n");
                    for (StyleAttributeValue sav : sti.m_parsedAttributes.values())
                    {
                        sb.append("            <attribute");
                        appendAttribute(sb, "name", sav.getAttribute());
                        appendAttribute(sb, "value", sav.getValue());
                        sb.append("/>\n");
                    }
                    sb.append("        </tag>\n");
                }
                sb.append("    </variant>\n");
            }
            sb.append("</style>\n");
        }
    }

    public static class StyleValue
    {
        String m_name;
        String m_value;

        public String getName() { return m_name; }
        public void setName(String value) { m_name = value; }
        public String getValue() { return m_value; }
        public void setValue(String value) { m_value = value; }
    }

    public static class StyleAttributeValue
    {
        String m_attribute;
        String m_value;

        public String getAttribute() { return m_attribute; }
        public void setAttribute(String value) { m_attribute = value; }
        public String getValue() { return m_value; }
        public void setValue(String value) { m_value = value; }
    }

    public static class StyleVariant
    {
        String m_variantName;
        Map<String, StyleTagInfo> m_tagInfos = new LinkedHashMap<String, StyleTagInfo>();

        public void setVariantName(String value)
        {
            m_variantName = value;
        }

        /**
         * Tag infos by control name, e.g. "t:button".
         */
        public Map<String, StyleTagInfo> getTagInfos()
        {
            return m_tagInfos;
        }

        public StyleTagInfo getStyleTagInfo(String control)
        {
            return m_tagInfos.get(control);
        }
    }

    /**
     * The attribute values of one control in one variant. Parsed values are the ones the style
     * defines for it; getAttributes adds those inherited from the control/variant it extends
     * within the same style.
     */
    public static class StyleTagInfo
    {
        Style m_style;
        String m_control;
        boolean m_extendsParentTag;
        String m_extendsTag;
        String m_extendsVariant;
        Map<String, StyleAttributeValue> m_parsedAttributes = new LinkedHashMap<String, StyleAttributeValue>();

        public StyleTagInfo(Style style, StyleVariant variant, String control)
        {
            m_style = style;
            m_control = control;
        }

        public boolean getExtendsParentTag() { return m_extendsParentTag; }
        public void setExtendsParentTag(boolean value) { m_extendsParentTag = value; }
        public String getExtendsTag() { return m_extendsTag; }
        public void setExtendsTag(String value) { m_extendsTag = value; }
        public String getExtendsVariant() { return m_extendsVariant; }
        public void setExtendsVariant(String value) { m_extendsVariant = value; }

        public Map<String, StyleAttributeValue> getAttributesWithoutInheritance()
        {
            return m_parsedAttributes;
        }

        public Map<String, StyleAttributeValue> getAttributes()
        {
            Map<String, StyleAttributeValue> result = new LinkedHashMap<String, StyleAttributeValue>();
            addAttributes(result, new HashSet<StyleTagInfo>());
            return result;
        }

        void addAttributes(Map<String, StyleAttributeValue> result, Set<StyleTagInfo> visited)
        {
            if (!visited.add(this))
                return;
            if (m_extendsTag != null && m_extendsVariant != null)
            {
                StyleVariant variant = m_style.m_variants.get(m_extendsVariant);
                StyleTagInfo extended = variant == null ? null : variant.getStyleTagInfo(m_extendsTag);
                if (extended != null)
                    extended.addAttributes(result, visited);
            }
            result.putAll(m_parsedAttributes);
        }

        public void updateParsedAttributeValue(StyleAttributeValue value)
        {
            m_parsedAttributes.put(value.getAttribute(), value);
        }

        public void removeParsedAttributeValue(String attribute)
        {
            m_parsedAttributes.remove(attribute);
        }
    }

    public static Style readDesignTimeStyle(String styleName, String fileName)
    {
        return readDesignTimeStyle(styleName, fileName, null);
    }

    /**
     * Reads the style file; when it does not exist, the class loader's resource
     * eclntjsfserver/styles/[styleName]/style.xml.
     */
    public static Style readDesignTimeStyle(String styleName, String fileName, ClassLoader cl)
    {
        try
        {
            File file = new File(fileName);
            if (file.isFile())
                return parseStyle(styleName, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (cl != null)
            {
                try (InputStream is = cl.getResourceAsStream("eclntjsfserver/styles/" + styleName + "/style.xml"))
                {
                    if (is != null)
                        return parseStyle(styleName, new String(is.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
            throw new Error("Style not found: " + fileName);
        }
        catch (java.io.IOException e)
        {
            throw new Error("Problem reading style: " + fileName, e);
        }
    }

    /**
     * The style of the running web application, null when it has none of that name.
     */
    public static Style getStyle(String styleName)
    {
        String xml = WebResourceReader.readUTF8FileIntoString("/eclntjsfserver/styles/" + styleName + "/style.xml", false);
        return xml == null ? null : parseStyle(styleName, xml);
    }

    /**
     * The value of the current style (setting "daltenia.style"), looked up along its extends
     * chain; null when no style defines it.
     */
    public static String getStyleValue(String name)
    {
        Style style = getStyle(System.getProperty(STYLE_SETTING, "default"));
        while (style != null)
        {
            StyleValue sv = style.m_styleValues.get(name);
            if (sv != null)
                return sv.getValue();
            style = style.m_extends == null ? null : getStyle(style.m_extends);
        }
        return null;
    }

    static Style parseStyle(String styleName, String xml)
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
            Style result = new Style();
            result.m_styleName = styleName;
            result.m_extends = attribute(root, "extends");
            for (Element e : ComponentRepository.children(root, "stylevalue"))
            {
                StyleValue sv = new StyleValue();
                sv.setName(attribute(e, "name"));
                sv.setValue(attribute(e, "value"));
                result.m_styleValues.put(sv.getName(), sv);
            }
            for (Element v : ComponentRepository.children(root, "variant"))
            {
                StyleVariant variant = new StyleVariant();
                variant.setVariantName(attribute(v, "name"));
                result.m_variants.put(variant.m_variantName, variant);
                for (Element t : ComponentRepository.children(v, "tag"))
                {
                    StyleTagInfo sti = new StyleTagInfo(result, variant, attribute(t, "name"));
                    sti.setExtendsParentTag("true".equals(attribute(t, "extendsparenttag")));
                    sti.setExtendsTag(attribute(t, "extendstag"));
                    sti.setExtendsVariant(attribute(t, "extendsvariant"));
                    variant.m_tagInfos.put(sti.m_control, sti);
                    for (Element a : ComponentRepository.children(t, "attribute"))
                    {
                        StyleAttributeValue sav = new StyleAttributeValue();
                        sav.setAttribute(attribute(a, "name"));
                        sav.setValue(attribute(a, "value"));
                        sti.updateParsedAttributeValue(sav);
                    }
                }
            }
            return result;
        }
        catch (Exception e)
        {
            throw new Error("Problem parsing style: " + styleName, e);
        }
    }

    /**
     * Null for a missing or empty attribute.
     */
    static String attribute(Element e, String name)
    {
        String value = e.getAttribute(name);
        return value.isEmpty() ? null : value;
    }

    static void appendAttribute(StringBuffer sb, String name, String value)
    {
        if (value == null)
            return;
        sb.append(' ').append(name).append("=\"");
        sb.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
        sb.append('"');
    }
}
