// Stand-in for the UI framework's class resolver: loads through a given class loader, else the thread's context class loader, else this one.
package org.daltenia.util.classresolver;

public class CCClassResolver
{
    public static Class resolveClass(String className, ENUMCallerType callerType) throws ClassNotFoundException
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null)
            loader = CCClassResolver.class.getClassLoader();
        try
        {
            return Class.forName(className, true, loader);
        }
        catch (ClassNotFoundException e)
        {
            return Class.forName(className, true, CCClassResolver.class.getClassLoader());
        }
    }

    /**
     * Loads through the given class loader; without one as above.
     */
    public static Class resolveClass(String className, ClassLoader classLoader, ENUMCallerType callerType) throws ClassNotFoundException
    {
        if (classLoader == null)
            return resolveClass(className, callerType);
        return Class.forName(className, true, classLoader);
    }
}
