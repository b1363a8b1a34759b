// Stand-in for the UI framework's file mode: whether a page or resource lies in the Java sources or in the web content.
package org.daltenia.jsfserver.util;

public enum ENUMFileMode
{
    SOURCES, WEBCONTENT
}
