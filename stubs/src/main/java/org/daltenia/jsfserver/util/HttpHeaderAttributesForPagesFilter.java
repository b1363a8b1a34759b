// Stand-in for the UI framework's servlet filter that adds HTTP header attributes to page responses; the editor only names its class in web.xml.
package org.daltenia.jsfserver.util;

public class HttpHeaderAttributesForPagesFilter
{
}
