// Stand-in for the UI framework's ROWDYNAMICCONTENTBinding.
package org.daltenia.jsfserver.elements.impl;

public class ROWDYNAMICCONTENTBinding
{
    public static class ComponentNode
    {
    }
}
