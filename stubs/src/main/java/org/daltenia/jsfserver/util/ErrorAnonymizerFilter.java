// Stand-in for the UI framework's servlet filter that hides error details from the client; the editor only names its class in web.xml.
package org.daltenia.jsfserver.util;

public class ErrorAnonymizerFilter
{
}
