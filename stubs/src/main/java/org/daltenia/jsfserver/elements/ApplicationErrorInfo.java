// Stand-in for the UI framework's info about an action method that failed: the method expression and the exception.
package org.daltenia.jsfserver.elements;

public class ApplicationErrorInfo
{
    String m_methodExpression;
    Throwable m_exception;

    public ApplicationErrorInfo(String methodExpression, Throwable exception)
    {
        m_methodExpression = methodExpression;
        m_exception = exception;
    }

    public String getMethodExpression() { return m_methodExpression; }
    public Throwable getException() { return m_exception; }
}
