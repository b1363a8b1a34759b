package org.daltenia.editor.tools;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * A node of the expression tree of a page: a bean, a property (leaf) or an action listener
 * method (leaf). The children of a bean are its properties and action listener methods, read by
 * reflection when loadChildNodes is called.
 */
public class ExpressionNode
{
    public static final int NODETYPE_BEAN = 0;
    public static final int NODETYPE_PROPERTYLEAVE = 1;
    public static final int NODETYPE_ACTIONLISTENERLEAVE = 2;

    int m_nodeType;
    String m_text;
    String m_expression;
    Class<?> m_type;
    List<ExpressionNode> m_childNodes = new ArrayList<ExpressionNode>();
    boolean m_childNodesLoaded = false;

    /**
     * @param type the class of the bean; null if it is not known (the node has no children)
     */
    public ExpressionNode(int nodeType, String text, String expression, Class<?> type)
    {
        m_nodeType = nodeType;
        m_text = text;
        m_expression = expression;
        m_type = type;
    }

    public int getNodeType()
    {
        return m_nodeType;
    }

    public String getText()
    {
        return m_text;
    }

    public String getExpression()
    {
        return m_expression;
    }

    /**
     * Null: the explorer shows the default image of the node type.
     */
    public String getImage()
    {
        return null;
    }

    public List<ExpressionNode> getChildNodes()
    {
        return m_childNodes;
    }

    /**
     * Reads the children of a bean node once: its readable properties (sorted by name), then its
     * public methods taking one action event.
     */
    public void loadChildNodes()
    {
        if (m_childNodesLoaded)
            return;
        m_childNodesLoaded = true;
        if (m_nodeType != NODETYPE_BEAN || m_type == null)
            return;
        String base = m_expression.substring(0, m_expression.length() - 1) + ".";
        TreeMap<String, ExpressionNode> properties = new TreeMap<String, ExpressionNode>();
        try
        {
            BeanInfo bi = m_type.isInterface() ? Introspector.getBeanInfo(m_type) : Introspector.getBeanInfo(m_type, Object.class);
            for (PropertyDescriptor pd : bi.getPropertyDescriptors())
            {
                if (pd.getReadMethod() == null)
                    continue;
                Class<?> propertyType = pd.getPropertyType();
                String expression = base + pd.getName() + "}";
                if (propertyType == null || checkIfValueType(propertyType))
                    properties.put(pd.getName(), new ExpressionNode(NODETYPE_PROPERTYLEAVE, pd.getName(), expression, propertyType));
                else
                    properties.put(pd.getName(), new ExpressionNode(NODETYPE_BEAN, pd.getName(), expression, propertyType));
            }
        }
        catch (Throwable t)
        {
            // a class that cannot be introspected has no properties
        }
        m_childNodes.addAll(properties.values());
        TreeMap<String, ExpressionNode> methods = new TreeMap<String, ExpressionNode>();
        for (Method method : m_type.getMethods())
        {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 1)
                continue;
            if (!method.getParameterTypes()[0].getName().endsWith("ActionEvent"))
                continue;
            methods.put(method.getName(), new ExpressionNode(NODETYPE_ACTIONLISTENERLEAVE, method.getName(), base + method.getName() + "}", null));
        }
        m_childNodes.addAll(methods.values());
    }

    private static boolean checkIfValueType(Class<?> type)
    {
        return type.isPrimitive()
                || type.isEnum()
                || type.isArray()
                || type == String.class
                || type == Boolean.class
                || type == Character.class
                || Number.class.isAssignableFrom(type)
                || Date.class.isAssignableFrom(type)
                || type.getName().startsWith("java.");
    }
}
