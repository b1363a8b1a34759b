// Stand-in for the UI framework's PAGE control.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponent;

public class PAGEComponent extends BaseComponent
{
}
