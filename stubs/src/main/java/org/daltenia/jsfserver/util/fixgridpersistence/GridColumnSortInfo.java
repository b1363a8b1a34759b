// Stand-in for the UI framework's GridColumnSortInfo.
package org.daltenia.jsfserver.util.fixgridpersistence;

public class GridColumnSortInfo
{
}
