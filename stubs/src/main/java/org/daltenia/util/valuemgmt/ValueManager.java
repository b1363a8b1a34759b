// Stand-in for the UI framework's value helpers.
package org.daltenia.util.valuemgmt;

import java.util.Locale;

public class ValueManager
{
    /**
     * "page" gives "PAGE".
     */
    public static String toUpperCaseId(String value)
    {
        return value.toUpperCase(Locale.ENGLISH);
    }
}
