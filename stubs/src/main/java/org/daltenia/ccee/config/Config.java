// Stand-in for the UI framework's configuration values: a value is the system property of the same name.
package org.daltenia.ccee.config;

public class Config
{
    /**
     * Null when the value is not set.
     */
    public static String getConfigValue(String name)
    {
        return System.getProperty(name);
    }
}
