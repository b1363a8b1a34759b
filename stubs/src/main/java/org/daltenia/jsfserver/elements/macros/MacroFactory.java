// Stand-in for the UI framework's MacroFactory.
package org.daltenia.jsfserver.elements.macros;

public class MacroFactory
{
}
