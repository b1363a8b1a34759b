// Stand-in for the UI framework's EL resolver: a root name resolves to the dialog session's (else the http session's) object of that name, e.g. the root dispatcher "t"; properties go through the map resolver (a dispatcher is a map of its page beans) and the bean resolver.
package org.daltenia.jsfserver.util;

import java.beans.FeatureDescriptor;
import java.util.Iterator;

import javax.el.BeanELResolver;
import javax.el.CompositeELResolver;
import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.MapELResolver;
import javax.servlet.http.HttpSession;

import org.daltenia.jsfserver.elements.ThreadData;

public class CCELResolver extends ELResolver
{
    ELResolver m_delegate;

    public CCELResolver()
    {
        CompositeELResolver delegate = new CompositeELResolver();
        delegate.add(new MapELResolver());
        delegate.add(new BeanELResolver());
        m_delegate = delegate;
    }

    public CCELResolver(ELResolver delegate)
    {
        m_delegate = delegate;
    }

    @Override
    public Object getValue(ELContext context, Object base, Object property)
    {
        if (base != null)
            return m_delegate.getValue(context, base, property);
        context.setPropertyResolved(true);
        return findRootObject(property.toString());
    }

    /**
     * The object the dialog session or else the http session keeps under the root name, null if
     * there is none.
     */
    protected Object findRootObject(String name)
    {
        ThreadData td = ThreadData.getInstance(false);
        if (td == null)
            return null;
        Object result = null;
        if (td.getDialogSession() != null)
            result = td.getDialogSession().getAttribute(name);
        if (result == null && td.getHttpSession() != null)
        {
            HttpSession session = td.getHttpSession();
            result = session.getAttribute(name);
        }
        return result;
    }

    @Override
    public Class<?> getType(ELContext context, Object base, Object property)
    {
        if (base == null)
            return null;
        return m_delegate.getType(context, base, property);
    }

    @Override
    public void setValue(ELContext context, Object base, Object property, Object value)
    {
        m_delegate.setValue(context, base, property, value);
    }

    @Override
    public boolean isReadOnly(ELContext context, Object base, Object property)
    {
        return base == null || m_delegate.isReadOnly(context, base, property);
    }

    @Override
    public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base)
    {
        return null;
    }

    @Override
    public Class<?> getCommonPropertyType(ELContext context, Object base)
    {
        return Object.class;
    }
}
