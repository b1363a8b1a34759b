// Stand-in for the UI framework's ENUMFileMode.
package org.daltenia.jsfserver.util;

public enum ENUMFileMode
{
    SOURCES, WEBCONTENT
}
