// Stand-in for the UI framework's POPUPMENU control: its children are the menu entries.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponent;

public class POPUPMENUComponent extends BaseComponent
{
}
