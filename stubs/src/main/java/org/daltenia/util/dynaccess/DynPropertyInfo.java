// Stand-in for the UI framework's DynPropertyInfo.
package org.daltenia.util.dynaccess;

public class DynPropertyInfo
{
}
