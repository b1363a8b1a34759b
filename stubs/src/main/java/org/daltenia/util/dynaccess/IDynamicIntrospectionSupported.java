// Stand-in for the UI framework's IDynamicIntrospectionSupported.
package org.daltenia.util.dynaccess;

public interface IDynamicIntrospectionSupported
{
    public static class DynamicIntrospectionInfo
    {
    }
    public static class DynamicMethodInfo
    {
    }
    public static class DynamicPropertyInfo
    {
    }
}
