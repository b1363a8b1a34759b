// Stand-in for the UI framework's BufferedContentMgr.
package org.daltenia.jsfserver.bufferedcontent;

public class BufferedContentMgr
{
}
