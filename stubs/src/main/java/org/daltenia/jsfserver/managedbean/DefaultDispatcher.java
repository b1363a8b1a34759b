// Stand-in for the UI framework's dispatcher: a map whose names resolve to page beans (#{t.Project}); creates each bean once, hands it this dispatcher, and keeps its owner and child dispatchers.
package org.daltenia.jsfserver.managedbean;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.daltenia.jsfserver.managedbean.preview.IPreviewInstanceConfigurator;
import org.daltenia.jsfserver.managedbean.util.DispatcherInfoUtil;
import org.daltenia.jsfserver.managedbean.util.ManagedPackageInfo;
import org.daltenia.jsfserver.session.DialogSession;
import org.daltenia.jsfserver.util.HttpSessionAccess;

public class DefaultDispatcher extends HashMap<String, Object> implements IDispatcher
{
    /**
     * Dialog session attribute of the session's top-level dispatcher.
     */
    public static final String SESSIONATTRIBUTE = DefaultDispatcher.class.getName();

    IDispatcher m_owner;
    Map<Class<?>, Object> m_dispatchedBeans = new LinkedHashMap<Class<?>, Object>();
    List<IDispatcher> m_childDispatchers = new ArrayList<IDispatcher>();
    List<String> m_packageNames;

    /**
     * The first dispatcher of a dialog session is its top-level one: it is registered in the
     * dialog session, also under the name of its root expression ("t" for "#{t}").
     */
    public DefaultDispatcher()
    {
        DialogSession ds = HttpSessionAccess.getCurrentDialogSession();
        if (ds != null && ds.getAttribute(SESSIONATTRIBUTE) == null)
        {
            ds.setAttribute(SESSIONATTRIBUTE, this);
            String root = getRootExpression();
            ds.setAttribute(root.substring(2, root.length() - 1), this);
        }
    }

    protected String getRootExpression()
    {
        return "#{d}";
    }

    /**
     * A value put under the name, else the bean whose class the name resolves to, else the
     * dispatcher's own bean property of that name.
     */
    @Override
    public Object get(Object key)
    {
        if (super.containsKey(key) || !(key instanceof String))
            return super.get(key);
        for (Class<?> beanClass : m_dispatchedBeans.keySet())
        {
            if (beanClass.getSimpleName().equals(key))
                return m_dispatchedBeans.get(beanClass);
        }
        Class<?> beanClass = resolveClass((String) key);
        if (beanClass != null)
            return getDispatchedBean(beanClass);
        PropertyDescriptor pd = findProperty((String) key);
        if (pd == null || pd.getReadMethod() == null)
            return null;
        try
        {
            return pd.getReadMethod().invoke(this);
        }
        catch (ReflectiveOperationException e)
        {
            throw new Error("Problem reading " + key, e);
        }
    }

    /**
     * Sets the dispatcher's own bean property of that name if it has one, else keeps the value
     * under the name.
     */
    @Override
    public Object put(String key, Object value)
    {
        PropertyDescriptor pd = findProperty(key);
        if (pd == null || pd.getWriteMethod() == null)
            return super.put(key, value);
        try
        {
            pd.getWriteMethod().invoke(this, value);
            return null;
        }
        catch (ReflectiveOperationException e)
        {
            throw new Error("Problem setting " + key, e);
        }
    }

    private PropertyDescriptor findProperty(String name)
    {
        try
        {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(getClass()).getPropertyDescriptors())
            {
                if (pd.getName().equals(name))
                    return pd;
            }
            return null;
        }
        catch (IntrospectionException e)
        {
            throw new Error("Problem inspecting " + getClass().getName(), e);
        }
    }

    /**
     * The class of this name in the dispatcher's package or in a package its dispatcher info
     * lists; null if there is none.
     */
    public Class resolveClass(String key)
    {
        if (m_packageNames == null)
        {
            DispatcherInfo di = new DispatcherInfo(getClass());
            m_packageNames = new ArrayList<String>();
            m_packageNames.add(di.getPackageName());
            m_packageNames.addAll(di.getExtPackageNames());
        }
        for (String packageName : m_packageNames)
        {
            try
            {
                return Class.forName(packageName + "." + key, true, getClass().getClassLoader());
            }
            catch (ClassNotFoundException e)
            {
            }
        }
        return null;
    }

    public Object getDispatchedBean(Class<?> beanClass)
    {
        Object result = m_dispatchedBeans.get(beanClass);
        if (result == null)
        {
            result = createDispatchedBean(beanClass);
            m_dispatchedBeans.put(beanClass, result);
            if (HttpSessionAccess.checkIfInLayoutEditorPreview())
                configureForPreview(beanClass, result);
        }
        return result;
    }

    /**
     * Uses the constructor that takes this dispatcher, else the one without arguments.
     */
    protected Object createDispatchedBean(Class<?> beanClass)
    {
        try
        {
            for (Constructor<?> c : beanClass.getConstructors())
            {
                if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isInstance(this))
                    return c.newInstance(this);
            }
            return beanClass.getConstructor().newInstance();
        }
        catch (InvocationTargetException e)
        {
            throw new Error("Problem creating dispatched bean " + beanClass.getName(), e.getCause());
        }
        catch (ReflectiveOperationException e)
        {
            throw new Error("Problem creating dispatched bean " + beanClass.getName(), e);
        }
    }

    /**
     * In the layout editor's preview the class <package>.preview.<Bean>_PREV, if there is one,
     * fills the new bean with sample data.
     */
    @SuppressWarnings("unchecked")
    private void configureForPreview(Class<?> beanClass, Object bean)
    {
        String name = beanClass.getPackage().getName() + ".preview." + beanClass.getSimpleName() + "_PREV";
        try
        {
            Class<?> c = Class.forName(name, true, beanClass.getClassLoader());
            ((IPreviewInstanceConfigurator<Object>) c.getConstructor().newInstance()).configureForPreview(beanClass.getSimpleName(), bean);
        }
        catch (ClassNotFoundException e)
        {
        }
        catch (ReflectiveOperationException e)
        {
            throw new Error("Problem configuring preview instance " + name, e);
        }
    }

    public boolean checkIfDispatchedBeanIsLoaded(Class<?> beanClass)
    {
        return m_dispatchedBeans.containsKey(beanClass);
    }

    public void removeDispatchedBean(Class<?> beanClass)
    {
        m_dispatchedBeans.remove(beanClass);
    }

    public IDispatcher getOwner()
    {
        return m_owner;
    }

    /**
     * Makes this a child dispatcher of the owner; null detaches it from its owner.
     */
    public void setOwner(IDispatcher owner)
    {
        if (m_owner != null)
            m_owner.getChildDispatchers().remove(this);
        m_owner = owner;
        if (owner != null)
            owner.getChildDispatchers().add(this);
    }

    public IDispatcher getTopOwner()
    {
        return m_owner == null ? this : m_owner.getTopOwner();
    }

    public List<IDispatcher> getChildDispatchers()
    {
        return m_childDispatchers;
    }

    public ModalPopup createModalPopup()
    {
        return ModalPopup.createInstance();
    }

    public ModelessPopup createModelessPopup()
    {
        return ModelessPopup.createInstance();
    }

    /**
     * The expression that a popup page's root expression stands for.
     */
    public String getContentReplace()
    {
        return getRootExpression();
    }

    @Override
    public boolean equals(Object o)
    {
        return this == o;
    }

    @Override
    public int hashCode()
    {
        return System.identityHashCode(this);
    }

    public static class DispatchedBeanInfo
    {
        String m_name;
        Class<?> m_beanClass;

        public DispatchedBeanInfo(String name, Class<?> beanClass)
        {
            m_name = name;
            m_beanClass = beanClass;
        }

        public String getName() { return m_name; }

        /**
         * Null when the class could not be loaded.
         */
        public Class<?> getBeanClass() { return m_beanClass; }
    }

    /**
     * What a dispatcher class serves: its own package and the packages listed in the resources
     * "ccdispatcherinfo.xml" and "<package path>/dispatcherinfo.xml" of its class loader.
     */
    public static class DispatcherInfo
    {
        Class<?> m_dispatcherClass;
        String m_javaSourceDirectory;
        String m_javaClassDirectory;

        public DispatcherInfo(Class<?> dispatcherClass)
        {
            m_dispatcherClass = dispatcherClass;
        }

        public String getPackageName()
        {
            return m_dispatcherClass.getPackage().getName();
        }

        public List<String> getExtPackageNames()
        {
            List<String> result = new ArrayList<String>();
            String[] resources = { "ccdispatcherinfo.xml", getPackageName().replace('.', '/') + "/dispatcherinfo.xml" };
            for (String resource : resources)
            {
                try (InputStream in = m_dispatcherClass.getClassLoader().getResourceAsStream(resource))
                {
                    if (in == null)
                        continue;
                    String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    for (ManagedPackageInfo mpi : DispatcherInfoUtil.parsseDispatcherInfoXml(xml).getManagedPacakgeInfos())
                    {
                        if (!result.contains(mpi.getName()) && !mpi.getName().equals(getPackageName()))
                            result.add(mpi.getName());
                    }
                }
                catch (IOException e)
                {
                    throw new Error("Problem reading " + resource, e);
                }
            }
            return result;
        }

        /**
         * At design time the beans are looked up in the project's class (else source) directory.
         */
        public void initDesignTimeProjectDirectories(String javaSourceDirectory, String javaClassDirectory)
        {
            m_javaSourceDirectory = javaSourceDirectory;
            m_javaClassDirectory = javaClassDirectory;
        }

        /**
         * The top-level classes of the served packages that can be created, in name order per
         * package; the dispatcher class itself is left out.
         */
        public List<DispatchedBeanInfo> getDispatchedBeans()
        {
            List<String> packageNames = new ArrayList<String>();
            packageNames.add(getPackageName());
            packageNames.addAll(getExtPackageNames());
            List<DispatchedBeanInfo> result = new ArrayList<DispatchedBeanInfo>();
            for (String packageName : packageNames)
            {
                for (String name : findClassNames(packageName))
                {
                    if (name.equals(m_dispatcherClass.getSimpleName()) && packageName.equals(getPackageName()))
                        continue;
                    Class<?> beanClass = null;
                    try
                    {
                        beanClass = Class.forName(packageName + "." + name, false, m_dispatcherClass.getClassLoader());
                        if (beanClass.isInterface() || Modifier.isAbstract(beanClass.getModifiers()))
                            continue;
                    }
                    catch (Throwable t)
                    {
                    }
                    result.add(new DispatchedBeanInfo(name, beanClass));
                }
            }
            return result;
        }

        private List<String> findClassNames(String packageName)
        {
            String packagePath = packageName.replace('.', '/');
            File dir = null;
            String suffix = ".class";
            if (m_javaClassDirectory != null && new File(m_javaClassDirectory, packagePath).isDirectory())
                dir = new File(m_javaClassDirectory, packagePath);
            else if (m_javaSourceDirectory != null && new File(m_javaSourceDirectory, packagePath).isDirectory())
            {
                dir = new File(m_javaSourceDirectory, packagePath);
                suffix = ".java";
            }
            else
            {
                URL url = m_dispatcherClass.getClassLoader().getResource(packagePath);
                if (url != null && "file".equals(url.getProtocol()))
                {
                    try
                    {
                        dir = new File(url.toURI());
                    }
                    catch (Exception e)
                    {
                        throw new Error("Problem reading package directory " + url, e);
                    }
                }
            }
            List<String> result = new ArrayList<String>();
            String[] fileNames = dir == null ? null : dir.list();
            if (fileNames == null)
                return result;
            Arrays.sort(fileNames);
            for (String fileName : fileNames)
            {
                if (fileName.endsWith(suffix) && fileName.indexOf('$') < 0)
                    result.add(fileName.substring(0, fileName.length() - suffix.length()));
            }
            return result;
        }
    }
}
