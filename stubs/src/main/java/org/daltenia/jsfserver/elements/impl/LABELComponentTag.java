// Stand-in for the UI framework's LABEL control tag.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponentTag;

public class LABELComponentTag extends BaseComponentTag
{
}
