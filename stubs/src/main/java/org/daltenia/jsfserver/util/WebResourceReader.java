// Stand-in for the UI framework's WebResourceReader.
package org.daltenia.jsfserver.util;

public class WebResourceReader
{
}
