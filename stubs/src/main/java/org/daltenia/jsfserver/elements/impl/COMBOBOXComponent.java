// Stand-in for the UI framework's COMBOBOXComponent.
package org.daltenia.jsfserver.elements.impl;

public class COMBOBOXComponent
{
}
