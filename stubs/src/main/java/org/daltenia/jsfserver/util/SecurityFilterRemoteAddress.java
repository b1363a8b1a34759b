// Stand-in for the UI framework's servlet filter that admits requests by remote address; the editor only names its class in web.xml.
package org.daltenia.jsfserver.util;

public class SecurityFilterRemoteAddress
{
}
