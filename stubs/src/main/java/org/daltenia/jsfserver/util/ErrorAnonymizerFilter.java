// Stand-in for the UI framework's ErrorAnonymizerFilter.
package org.daltenia.jsfserver.util;

public class ErrorAnonymizerFilter
{
}
