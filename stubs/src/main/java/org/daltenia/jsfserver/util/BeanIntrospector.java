// Stand-in for the UI framework's bean introspector: property names from accessor names and the simple data types.
package org.daltenia.jsfserver.util;

import java.beans.Introspector;
import java.util.Date;

public class BeanIntrospector
{
    /**
     * "FirstName" (of getFirstName) gives "firstName"; "URL" stays "URL".
     */
    public static String buildBeanPropertyNameFromPartialMethodName(String partialMethodName)
    {
        return Introspector.decapitalize(partialMethodName);
    }

    /**
     * Primitives, their wrappers, numbers, strings, dates and enums.
     */
    public static boolean checkIfSimpleDataType(Class clazz)
    {
        return clazz.isPrimitive()
            || Number.class.isAssignableFrom(clazz)
            || clazz == Boolean.class
            || clazz == Character.class
            || clazz == String.class
            || Date.class.isAssignableFrom(clazz)
            || clazz.isEnum();
    }
}
