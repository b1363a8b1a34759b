// Stand-in for the UI framework's FileManager.
package org.daltenia.util.file;

public class FileManager
{
}
