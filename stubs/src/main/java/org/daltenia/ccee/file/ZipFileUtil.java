// Stand-in for the UI framework's ZipFileUtil.
package org.daltenia.ccee.file;

public class ZipFileUtil
{
}
