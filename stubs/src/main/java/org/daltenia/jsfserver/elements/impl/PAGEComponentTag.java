// Stand-in for the UI framework's PAGE control tag.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponentTag;

public class PAGEComponentTag extends BaseComponentTag
{
}
