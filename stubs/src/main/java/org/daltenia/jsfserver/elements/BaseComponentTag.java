// Stand-in for the UI framework's component tag base: keeps the tag's attributes and creates the component of the same name.
package org.daltenia.jsfserver.elements;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.faces.webapp.UIComponentTag;

public class BaseComponentTag extends UIComponentTag
{
    Map<String, String> m_attributeMap = new LinkedHashMap<String, String>();

    /**
     * True if the attribute's value is bound by an expression rather than given as a literal.
     */
    public static boolean checkIfIsValueReference(String attribute, String value)
    {
        return isValueReference(value);
    }

    public void setAttributeInAttributeMap(String name, String value)
    {
        m_attributeMap.put(name, value);
    }

    @Override
    public void setId(String id)
    {
        super.setId(id);
        setAttributeInAttributeMap("id", id);
    }

    /**
     * XComponentTag creates an XComponent with the tag's attributes.
     */
    public BaseComponent createBaseComponent()
    {
        String className = getClass().getName();
        className = className.substring(0, className.length() - "Tag".length());
        try
        {
            BaseComponent result = (BaseComponent) Class.forName(className, true, getClass().getClassLoader()).getDeclaredConstructor().newInstance();
            result.getAttributes().putAll(m_attributeMap);
            return result;
        }
        catch (Exception e)
        {
            throw new Error("Problem creating component " + className, e);
        }
    }
}
