// Stand-in for the UI framework's ROWComplexValueEditor.
package org.daltenia.jsfserver.util.pagebeancomponents;

public class ROWComplexValueEditor
{
}
