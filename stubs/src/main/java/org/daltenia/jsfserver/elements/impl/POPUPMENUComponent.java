// Stand-in for the UI framework's POPUPMENUComponent.
package org.daltenia.jsfserver.elements.impl;

public class POPUPMENUComponent
{
}
