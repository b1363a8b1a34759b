// Stand-in for the UI framework's FIXGRIDBinding.
package org.daltenia.jsfserver.elements.impl;

public class FIXGRIDBinding
{
}
