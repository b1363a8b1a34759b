// Stand-in for the UI framework's FacesConfigReader.
package org.daltenia.jsfserver.util;

public class FacesConfigReader
{
    public static class ManagedBean
    {
    }
}
