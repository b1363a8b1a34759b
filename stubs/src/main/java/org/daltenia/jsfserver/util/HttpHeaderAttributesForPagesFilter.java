// Stand-in for the UI framework's HttpHeaderAttributesForPagesFilter.
package org.daltenia.jsfserver.util;

public class HttpHeaderAttributesForPagesFilter
{
}
