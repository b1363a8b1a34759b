// Stand-in for the UI framework's StyleManager.
package org.daltenia.jsfserver.util;

public class StyleManager
{
    public static class Style
    {
    }
    public static class StyleAttributeValue
    {
    }
    public static class StyleTagInfo
    {
    }
    public static class StyleValue
    {
    }
    public static class StyleVariant
    {
    }
}
