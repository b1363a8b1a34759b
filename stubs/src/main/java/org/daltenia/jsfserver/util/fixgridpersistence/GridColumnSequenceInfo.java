// Stand-in for the UI framework's GridColumnSequenceInfo.
package org.daltenia.jsfserver.util.fixgridpersistence;

public class GridColumnSequenceInfo
{
}
