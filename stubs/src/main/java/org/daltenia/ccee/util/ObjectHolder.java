// Stand-in for the UI framework's ObjectHolder.
package org.daltenia.ccee.util;

public class ObjectHolder<T>
{
}
