// Stand-in for the UI framework's info about a value that could not be set: the value expression and the exception.
package org.daltenia.jsfserver.elements;

public class ApplicationErrorInfoDuringSet
{
    String m_valueExpression;
    Throwable m_exception;

    public ApplicationErrorInfoDuringSet(String valueExpression, Throwable exception)
    {
        m_valueExpression = valueExpression;
        m_exception = exception;
    }

    public String getValueExpression() { return m_valueExpression; }
    public Throwable getException() { return m_exception; }
}
