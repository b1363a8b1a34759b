// Stand-in for the UI framework's IMAGESHAKERBinding.
package org.daltenia.jsfserver.elements.impl;

public class IMAGESHAKERBinding
{
}
