// Stand-in for the UI framework's kinds of class resolution.
package org.daltenia.util.classresolver;

public enum ENUMCallerType
{
    COMPONENT
}
