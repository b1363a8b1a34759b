// Stand-in for the UI framework's grid column sequence info: kept in lists by the callers, nothing read from it.
package org.daltenia.jsfserver.util.fixgridpersistence;

public class GridColumnSequenceInfo
{
}
