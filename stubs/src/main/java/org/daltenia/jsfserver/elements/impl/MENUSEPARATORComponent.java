// Stand-in for the UI framework's MENUSEPARATORComponent.
package org.daltenia.jsfserver.elements.impl;

public class MENUSEPARATORComponent
{
}
