// Stand-in for the UI framework's BaseComponentTagBase.
package org.daltenia.jsfserver.elements;

public class BaseComponentTagBase
{
    public static class ATT_opaque
    {
    }
}
