// Stand-in for the UI framework's MENU control: a submenu of a popup menu, its children are the entries.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponent;

public class MENUComponent extends BaseComponent
{
}
