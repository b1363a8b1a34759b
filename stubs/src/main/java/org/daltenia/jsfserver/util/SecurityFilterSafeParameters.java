// Stand-in for the UI framework's SecurityFilterSafeParameters.
package org.daltenia.jsfserver.util;

public class SecurityFilterSafeParameters
{
}
