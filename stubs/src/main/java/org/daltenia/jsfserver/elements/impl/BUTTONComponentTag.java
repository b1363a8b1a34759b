// Stand-in for the UI framework's BUTTON control tag.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponentTag;

public class BUTTONComponentTag extends BaseComponentTag
{
}
