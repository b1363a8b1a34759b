// Stand-in for the UI framework's ROW control.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponent;

public class ROWComponent extends BaseComponent
{
}
