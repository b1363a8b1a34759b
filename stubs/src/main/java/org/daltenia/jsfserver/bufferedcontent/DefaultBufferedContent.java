// Stand-in for the UI framework's DefaultBufferedContent.
package org.daltenia.jsfserver.bufferedcontent;

public class DefaultBufferedContent
{
}
