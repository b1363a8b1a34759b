// Stand-in for the UI framework's MENUITEMComponentTag.
package org.daltenia.jsfserver.elements.impl;

public class MENUITEMComponentTag
{
}
