// Stand-in for the UI framework's FIXGRIDTreeItem.
package org.daltenia.jsfserver.elements.impl;

public class FIXGRIDTreeItem
{
}
