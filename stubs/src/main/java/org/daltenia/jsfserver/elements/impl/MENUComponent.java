// Stand-in for the UI framework's MENUComponent.
package org.daltenia.jsfserver.elements.impl;

public class MENUComponent
{
}
