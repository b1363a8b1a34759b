// Stand-in for the UI framework's grid column sort info: kept in lists by the callers, nothing read from it.
package org.daltenia.jsfserver.util.fixgridpersistence;

public class GridColumnSortInfo
{
}
