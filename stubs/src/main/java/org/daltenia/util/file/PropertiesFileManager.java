// Stand-in for the UI framework's PropertiesFileManager.
package org.daltenia.util.file;

public class PropertiesFileManager
{
    public static class PropertyValue
    {
    }
}
