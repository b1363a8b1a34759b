// Stand-in for the UI framework's expression access: evaluates #{a.b.c} one segment at a time through the context's EL resolver; failures of actions and updates go to the bean's or root object's IErrorAware.
package org.daltenia.jsfserver.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.daltenia.jsfserver.elements.ApplicationErrorInfo;
import org.daltenia.jsfserver.elements.ApplicationErrorInfoDuringSet;

public class ExpressionManagerV
{
    /**
     * A whole expression gives its value; text with embedded expressions gives the text with each
     * expression replaced by its value.
     */
    public static Object getValueForExpressionString(FacesContext fc, String expression)
    {
        if (expression == null)
            return null;
        if (expression.startsWith("#{") && expression.endsWith("}") && expression.indexOf('}') == expression.length() - 1)
            return evaluate(fc, expression.substring(2, expression.length() - 1));
        StringBuilder result = new StringBuilder();
        int pos = 0;
        while (true)
        {
            int start = expression.indexOf("#{", pos);
            int end = start < 0 ? -1 : expression.indexOf('}', start);
            if (end < 0)
            {
                result.append(expression.substring(pos));
                return result.toString();
            }
            result.append(expression, pos, start);
            Object value = evaluate(fc, expression.substring(start + 2, end));
            if (value != null)
                result.append(value);
            pos = end + 1;
        }
    }

    public static void setValueForExpressionString(FacesContext fc, String expression, Object value)
    {
        String[] segments = expression.substring(2, expression.length() - 1).split("\\.");
        ELContext elc = fc.getELContext();
        Object base = resolvePath(elc, segments, segments.length - 1);
        String property = segments[segments.length - 1].trim();
        elc.setPropertyResolved(false);
        Class<?> type = elc.getELResolver().getType(elc, base, property);
        elc.setPropertyResolved(false);
        try
        {
            elc.getELResolver().setValue(elc, base, property, coerce(value, type));
        }
        catch (RuntimeException e)
        {
            IErrorAware errorAware = findErrorAware(elc, segments, base);
            if (errorAware == null)
                throw e;
            errorAware.onApplicationErrorDuringSet(new ApplicationErrorInfoDuringSet(expression, e.getCause() != null ? e.getCause() : e));
        }
    }

    /**
     * Calls the method that an action listener expression such as #{bean.onAction} names, with
     * the event if the method takes one.
     */
    public static void invokeActionListener(FacesContext fc, String expression, ActionEvent event)
    {
        String[] segments = expression.substring(2, expression.length() - 1).split("\\.");
        Object base = resolvePath(fc.getELContext(), segments, segments.length - 1);
        String methodName = segments[segments.length - 1].trim();
        try
        {
            for (Method m : base.getClass().getMethods())
            {
                if (!m.getName().equals(methodName))
                    continue;
                if (m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(event))
                {
                    m.invoke(base, event);
                    return;
                }
                if (m.getParameterCount() == 0)
                {
                    m.invoke(base);
                    return;
                }
            }
        }
        catch (InvocationTargetException e)
        {
            IErrorAware errorAware = findErrorAware(fc.getELContext(), segments, base);
            if (errorAware == null)
                throw new Error("Problem invoking " + expression, e);
            errorAware.onApplicationError(new ApplicationErrorInfo(expression, e.getCause()));
            return;
        }
        catch (Exception e)
        {
            throw new Error("Problem invoking " + expression, e);
        }
        throw new Error("No method found for " + expression);
    }

    /**
     * The bean itself if it handles errors, else the root object (e.g. the dispatcher) if it does.
     */
    private static IErrorAware findErrorAware(ELContext elc, String[] segments, Object base)
    {
        if (base instanceof IErrorAware)
            return (IErrorAware) base;
        Object root = resolvePath(elc, segments, 1);
        return root instanceof IErrorAware ? (IErrorAware) root : null;
    }

    private static Object evaluate(FacesContext fc, String path)
    {
        String[] segments = path.split("\\.");
        return resolvePath(fc.getELContext(), segments, segments.length);
    }

    private static Object resolvePath(ELContext elc, String[] segments, int count)
    {
        ELResolver resolver = elc.getELResolver();
        Object base = null;
        for (int i = 0; i < count; i++)
        {
            if (i > 0 && base == null)
                return null;
            elc.setPropertyResolved(false);
            base = resolver.getValue(elc, base, segments[i].trim());
        }
        return base;
    }

    private static Object coerce(Object value, Class<?> type)
    {
        if (!(value instanceof String) || type == null || type == String.class || type == Object.class)
            return value;
        String s = (String) value;
        if (type == int.class || type == Integer.class)
            return Integer.valueOf(s.trim());
        if (type == long.class || type == Long.class)
            return Long.valueOf(s.trim());
        if (type == boolean.class || type == Boolean.class)
            return Boolean.valueOf(s.trim());
        if (type == double.class || type == Double.class)
            return Double.valueOf(s.trim());
        return value;
    }
}
