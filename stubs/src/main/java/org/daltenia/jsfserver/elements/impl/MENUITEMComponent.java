// Stand-in for the UI framework's MENUITEM control: a menu entry with text, image and command.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponent;

public class MENUITEMComponent extends BaseComponent
{
}
