// Stand-in for the UI framework's BooleanDelegation.
package org.daltenia.jsfserver.util.valuemgmt.impl;

public class BooleanDelegation
{
}
