// Stand-in for the UI framework's COMBOBOX control: its children are the COMBOBOXITEMs.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponent;

public class COMBOBOXComponent extends BaseComponent
{
}
