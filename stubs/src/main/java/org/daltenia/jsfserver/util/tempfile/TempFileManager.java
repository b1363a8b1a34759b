// Stand-in for the UI framework's TempFileManager.
package org.daltenia.jsfserver.util.tempfile;

public class TempFileManager
{
}
