// Stand-in for the UI framework's MENUSEPARATORComponentTag.
package org.daltenia.jsfserver.elements.impl;

public class MENUSEPARATORComponentTag
{
}
