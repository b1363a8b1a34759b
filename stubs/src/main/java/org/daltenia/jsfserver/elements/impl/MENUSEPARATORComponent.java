// Stand-in for the UI framework's MENUSEPARATOR control: a line between menu entries.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponent;

public class MENUSEPARATORComponent extends BaseComponent
{
}
