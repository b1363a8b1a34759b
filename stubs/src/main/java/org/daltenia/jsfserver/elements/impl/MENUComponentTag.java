// Stand-in for the UI framework's MENUComponentTag.
package org.daltenia.jsfserver.elements.impl;

public class MENUComponentTag
{
}
