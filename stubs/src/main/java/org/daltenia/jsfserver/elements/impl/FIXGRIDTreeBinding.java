// Stand-in for the UI framework's FIXGRIDTreeBinding.
package org.daltenia.jsfserver.elements.impl;

public class FIXGRIDTreeBinding<T>
{
}
