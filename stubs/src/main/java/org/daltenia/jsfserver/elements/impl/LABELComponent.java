// Stand-in for the UI framework's LABEL control.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponent;

public class LABELComponent extends BaseComponent
{
}
