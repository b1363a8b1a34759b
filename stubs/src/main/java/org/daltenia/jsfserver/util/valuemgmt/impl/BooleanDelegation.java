// Stand-in for the UI framework's boolean delegation: a component attribute read and written through Java code instead of an expression.
package org.daltenia.jsfserver.util.valuemgmt.impl;

public abstract class BooleanDelegation
{
    public abstract Boolean getValue();

    public abstract void setValue(Boolean value);
}
