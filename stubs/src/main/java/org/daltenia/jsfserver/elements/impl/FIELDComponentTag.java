// Stand-in for the UI framework's FIELD control tag.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponentTag;

public class FIELDComponentTag extends BaseComponentTag
{
}
