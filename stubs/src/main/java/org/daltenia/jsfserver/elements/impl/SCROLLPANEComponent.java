// Stand-in for the UI framework's SCROLLPANE control, bound to the page bean as a component.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponent;

public class SCROLLPANEComponent extends BaseComponent
{
}
