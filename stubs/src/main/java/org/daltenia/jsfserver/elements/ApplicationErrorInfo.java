// Stand-in for the UI framework's ApplicationErrorInfo.
package org.daltenia.jsfserver.elements;

public class ApplicationErrorInfo
{
}
