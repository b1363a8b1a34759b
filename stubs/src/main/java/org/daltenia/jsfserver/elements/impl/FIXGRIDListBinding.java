// Stand-in for the UI framework's FIXGRIDListBinding.
package org.daltenia.jsfserver.elements.impl;

public class FIXGRIDListBinding<T>
{
}
