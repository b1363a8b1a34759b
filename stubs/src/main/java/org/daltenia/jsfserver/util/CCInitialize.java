// Stand-in for the UI framework's CCInitialize.
package org.daltenia.jsfserver.util;

public class CCInitialize
{
}
