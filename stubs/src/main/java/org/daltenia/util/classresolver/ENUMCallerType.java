// Stand-in for the UI framework's kinds of class resolution (who asks: component tags, editor tools, utilities).
package org.daltenia.util.classresolver;

public enum ENUMCallerType
{
    COMPONENT,
    TOOLS,
    UTIL
}
