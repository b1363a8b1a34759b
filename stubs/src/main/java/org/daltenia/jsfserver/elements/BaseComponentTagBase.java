// Stand-in for the UI framework's tag base: names of attributes every control has.
package org.daltenia.jsfserver.elements;

public class BaseComponentTagBase
{
    public static final String ATT_opaque = "opaque";
}
