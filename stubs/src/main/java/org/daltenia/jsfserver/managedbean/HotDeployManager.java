// Stand-in for the UI framework's hot deployment class loading: each trigger starts a new class loader generation below the parent the application sets.
package org.daltenia.jsfserver.managedbean;

import java.net.URL;
import java.net.URLClassLoader;

public class HotDeployManager
{
    static ClassLoader s_parentClassLoader;
    static ClassLoader s_currentClassLoader;

    public static void setCurrentParentClassLoader(ClassLoader value)
    {
        s_parentClassLoader = value;
    }

    public static void triggerCreationOfNewInstance()
    {
        s_currentClassLoader = new URLClassLoader(new URL[0], findParentClassLoader());
    }

    public static ClassLoader currentClassLoader()
    {
        return s_currentClassLoader != null ? s_currentClassLoader : findParentClassLoader();
    }

    private static ClassLoader findParentClassLoader()
    {
        return s_parentClassLoader != null ? s_parentClassLoader : HotDeployManager.class.getClassLoader();
    }
}
