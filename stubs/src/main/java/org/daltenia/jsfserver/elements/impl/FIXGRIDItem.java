// Stand-in for the UI framework's FIXGRIDItem.
package org.daltenia.jsfserver.elements.impl;

public class FIXGRIDItem
{
}
