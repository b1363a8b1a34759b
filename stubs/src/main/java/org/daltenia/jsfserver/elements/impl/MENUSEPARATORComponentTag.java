// Stand-in for the UI framework's MENUSEPARATOR control tag: creates the MENUSEPARATOR component.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponentTag;

public class MENUSEPARATORComponentTag extends BaseComponentTag
{
}
