// Stand-in for the UI framework's component base: renders its tag with the attributes' resolved values, decodes <id>.<attribute> parameters into the bound values and calls its action listener.
package org.daltenia.jsfserver.elements;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.event.ActionEvent;
import javax.faces.event.FacesEvent;
import javax.faces.webapp.UIComponentTag;

import org.daltenia.jsfserver.util.ExpressionManagerV;

public class BaseComponent extends UIComponent
{
    Map<String, String> m_submittedValues = new LinkedHashMap<String, String>();

    /**
     * ROWComponent renders as "row".
     */
    protected String getTagName()
    {
        String name = getClass().getSimpleName();
        return name.substring(0, name.length() - "Component".length()).toLowerCase();
    }

    @Override
    public void encodeBegin(FacesContext context)
    {
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement(getTagName());
        for (Map.Entry<String, Object> attribute : new TreeMap<String, Object>(getAttributes()).entrySet())
        {
            if (attribute.getKey().equals("actionListener"))
                continue;
            writer.writeAttribute(attribute.getKey(), resolveAttribute(context, attribute.getKey()));
        }
    }

    @Override
    public void encodeEnd(FacesContext context)
    {
        context.getResponseWriter().endElement(getTagName());
    }

    protected Object resolveAttribute(FacesContext context, String name)
    {
        Object value = getAttributes().get(name);
        if (value instanceof String && UIComponentTag.isValueReference((String) value))
            return ExpressionManagerV.getValueForExpressionString(context, (String) value);
        return value;
    }

    /**
     * Keeps the values of the request parameters named <id>.<attribute>.
     */
    @Override
    public void decode(FacesContext context)
    {
        String prefix = getId() + ".";
        for (String name : context.getExternalContext().getRequestParameterMap().keySet())
        {
            if (name.startsWith(prefix))
                m_submittedValues.put(name.substring(prefix.length()), context.getExternalContext().getRequestParameterMap().get(name));
        }
    }

    /**
     * A value bound by expression is written to the bean, any other becomes the attribute's value.
     */
    @Override
    public void updateModel(FacesContext context)
    {
        for (Map.Entry<String, String> submitted : m_submittedValues.entrySet())
        {
            Object current = getAttributes().get(submitted.getKey());
            if (current instanceof String && UIComponentTag.isValueReference((String) current))
                ExpressionManagerV.setValueForExpressionString(context, (String) current, submitted.getValue());
            else
                getAttributes().put(submitted.getKey(), submitted.getValue());
        }
        m_submittedValues.clear();
    }

    @Override
    public void broadcast(FacesEvent event)
    {
        String actionListener = (String) getAttributes().get("actionListener");
        if (event instanceof ActionEvent && actionListener != null)
            ExpressionManagerV.invokeActionListener(FacesContext.getCurrentInstance(), actionListener, (ActionEvent) event);
    }
}
