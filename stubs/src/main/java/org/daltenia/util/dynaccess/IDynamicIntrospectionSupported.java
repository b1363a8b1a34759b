// Stand-in for the UI framework's dynamic introspection: a bean class offers "static DynamicIntrospectionInfo introspectDynamically(List references, List<String> path)" and tells its properties and action methods that way.
package org.daltenia.util.dynaccess;

import java.util.ArrayList;
import java.util.List;

public interface IDynamicIntrospectionSupported
{
    public static class DynamicIntrospectionInfo
    {
        List<DynamicPropertyInfo> m_properties = new ArrayList<DynamicPropertyInfo>();
        List<DynamicMethodInfo> m_methods = new ArrayList<DynamicMethodInfo>();
        boolean m_continueWithNormalIntrospection;

        public DynamicIntrospectionInfo(boolean continueWithNormalIntrospection)
        {
            m_continueWithNormalIntrospection = continueWithNormalIntrospection;
        }

        public List<DynamicPropertyInfo> getProperties()
        {
            return m_properties;
        }

        public List<DynamicMethodInfo> getMethods()
        {
            return m_methods;
        }

        public boolean getContinueWithNormalIntrospection()
        {
            return m_continueWithNormalIntrospection;
        }
    }

    public static class DynamicMethodInfo
    {
        String m_name;

        public DynamicMethodInfo(String name)
        {
            m_name = name;
        }

        public String getName()
        {
            return m_name;
        }
    }

    public static class DynamicPropertyInfo
    {
        String m_name;
        Class m_propClass;
        List m_references;

        public DynamicPropertyInfo(String name, Class propClass, List references)
        {
            m_name = name;
            m_propClass = propClass;
            m_references = references;
        }

        public String getName()
        {
            return m_name;
        }

        public Class getPropClass()
        {
            return m_propClass;
        }

        public List getReferences()
        {
            return m_references;
        }
    }
}
