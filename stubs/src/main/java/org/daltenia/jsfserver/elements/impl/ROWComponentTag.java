// Stand-in for the UI framework's ROW control tag.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponentTag;

public class ROWComponentTag extends BaseComponentTag
{
}
