// Stand-in for the UI framework's expression helper: tells a value that is a JSF expression ("#{...}") from a literal.
package org.daltenia.util.valuemgmt;

public class JSFExpressionUtil
{
    public static boolean checkIfStringIsJSFExpression(String value)
    {
        if (value == null)
            return false;
        String s = value.trim();
        return s.startsWith("#{") && s.endsWith("}");
    }
}
