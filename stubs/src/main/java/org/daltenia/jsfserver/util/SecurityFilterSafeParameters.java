// Stand-in for the UI framework's servlet filter that rejects unsafe request parameters; the editor only names its class in web.xml.
package org.daltenia.jsfserver.util;

public class SecurityFilterSafeParameters
{
}
