// Stand-in for the UI framework's COMBOBOXITEM control: one choice with value and text.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponent;

public class COMBOBOXITEMComponent extends BaseComponent
{
}
