// Stand-in for the UI framework's StringDelegation.
package org.daltenia.jsfserver.util.valuemgmt.impl;

public class StringDelegation
{
}
