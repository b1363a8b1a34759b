// Stand-in for the UI framework's string delegation: a component attribute read and written through Java code instead of an expression.
package org.daltenia.jsfserver.util.valuemgmt.impl;

public abstract class StringDelegation
{
    public abstract String getValue();

    public abstract void setValue(String value);
}
