// Stand-in for the UI framework's IErrorAware.
package org.daltenia.jsfserver.util;

public interface IErrorAware
{
}
