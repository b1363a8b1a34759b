// Stand-in for the UI framework's MENUITEMComponent.
package org.daltenia.jsfserver.elements.impl;

public class MENUITEMComponent
{
}
