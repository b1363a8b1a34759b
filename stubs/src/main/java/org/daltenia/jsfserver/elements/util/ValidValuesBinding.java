// Stand-in for the UI framework's ValidValuesBinding.
package org.daltenia.jsfserver.elements.util;

public class ValidValuesBinding
{
    public static class ValidValue
    {
    }
}
