// Stand-in for the UI framework's DirectoryStampMgmt.
package org.daltenia.util.file;

public class DirectoryStampMgmt
{
}
