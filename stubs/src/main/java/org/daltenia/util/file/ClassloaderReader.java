// Stand-in for the UI framework's ClassloaderReader.
package org.daltenia.util.file;

public class ClassloaderReader
{
}
