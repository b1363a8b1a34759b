// Stand-in for the UI framework's SCROLLPANEComponent.
package org.daltenia.jsfserver.elements.impl;

public class SCROLLPANEComponent
{
}
