// Stand-in for the UI framework's WebResourceClassloaderReader.
package org.daltenia.jsfserver.util;

public class WebResourceClassloaderReader
{
}
