// Stand-in for the UI framework's ApplicationErrorInfoDuringSet.
package org.daltenia.jsfserver.elements;

public class ApplicationErrorInfoDuringSet
{
}
