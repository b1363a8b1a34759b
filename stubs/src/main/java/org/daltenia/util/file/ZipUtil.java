// Stand-in for the UI framework's ZipUtil.
package org.daltenia.util.file;

public class ZipUtil
{
}
