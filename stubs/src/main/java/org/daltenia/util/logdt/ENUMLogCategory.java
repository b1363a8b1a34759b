// Stand-in for the UI framework's design-time log categories.
package org.daltenia.util.logdt;

public enum ENUMLogCategory
{
    REQUESTPROCESSED
}
