/*
 * Resolves classes by name through CCClassResolver, always tagging the lookup with
 * ENUMCallerType.TOOLS; the second overload passes an explicit ClassLoader along as well.
 */
package org.daltenia.editor.util;

import org.daltenia.util.classresolver.CCClassResolver;
import org.daltenia.util.classresolver.ENUMCallerType;

public class ClassForName
{
    public static Class invoke(String className) throws ClassNotFoundException
    {
        return CCClassResolver.resolveClass(className, ENUMCallerType.TOOLS);
    }
    public static Class invoke(String className, ClassLoader classLoader) throws ClassNotFoundException
    {
        return CCClassResolver.resolveClass(className, classLoader, ENUMCallerType.TOOLS);
    }
}
