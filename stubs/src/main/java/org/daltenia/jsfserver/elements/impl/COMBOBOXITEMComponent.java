// Stand-in for the UI framework's COMBOBOXITEMComponent.
package org.daltenia.jsfserver.elements.impl;

public class COMBOBOXITEMComponent
{
}
