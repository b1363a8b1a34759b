// Stand-in for the UI framework's IMacro.
package org.daltenia.jsfserver.elements.macros;

public interface IMacro
{
}
