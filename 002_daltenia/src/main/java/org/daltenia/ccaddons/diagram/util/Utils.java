/*
 * Null-aware emptiness checks used by the diagram utilities.
 */
package org.daltenia.ccaddons.diagram.util;

import java.util.Collection;

public class Utils
{
    public static final String EMPTYSTRING = "";

    /**
     * True only for a non-null string of at least one character; whitespace counts.
     */
    public static boolean isNotEmptyOrNull(String value)
    {
        return value != null && value.length() > 0;
    }

    public static boolean isNotEmptyOrNull(Collection<?> values)
    {
        return values != null && !values.isEmpty();
    }
}
