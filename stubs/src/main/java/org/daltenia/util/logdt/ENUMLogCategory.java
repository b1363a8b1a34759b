// Stand-in for the UI framework's ENUMLogCategory.
package org.daltenia.util.logdt;

public enum ENUMLogCategory
{
    REQUESTPROCESSED
}
