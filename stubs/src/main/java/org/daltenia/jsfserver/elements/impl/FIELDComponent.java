// Stand-in for the UI framework's FIELD control.
package org.daltenia.jsfserver.elements.impl;

import org.daltenia.jsfserver.elements.BaseComponent;

public class FIELDComponent extends BaseComponent
{
}
