// Stand-in for the UI framework's ComplexValueEditor.
package org.daltenia.jsfserver.util.pagebeancomponents;

public class ComplexValueEditor
{
}
