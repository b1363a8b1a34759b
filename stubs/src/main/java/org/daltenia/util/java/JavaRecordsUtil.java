// Stand-in for the UI framework's record helpers: tells record classes and the parameterless methods every record has besides its accessors.
package org.daltenia.util.java;

import java.util.Set;

public class JavaRecordsUtil
{
    static final Set<String> s_recordClassMethods = Set.of("toString", "hashCode", "notify", "notifyAll", "wait");

    public static boolean checkIfClassIsRecord(Class clazz)
    {
        return clazz.isRecord();
    }

    /**
     * True for the parameterless methods inherited from Object/Record, which are no record components.
     */
    public static boolean checkIfMethodIsRecordClassMethod(String methodName)
    {
        return s_recordClassMethods.contains(methodName);
    }
}
