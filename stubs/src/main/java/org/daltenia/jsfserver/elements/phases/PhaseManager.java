// Stand-in for the UI framework's PhaseManager.
package org.daltenia.jsfserver.elements.phases;

public class PhaseManager
{
}
