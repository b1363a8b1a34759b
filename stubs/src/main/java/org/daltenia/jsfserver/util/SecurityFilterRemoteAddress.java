// Stand-in for the UI framework's SecurityFilterRemoteAddress.
package org.daltenia.jsfserver.util;

public class SecurityFilterRemoteAddress
{
}
