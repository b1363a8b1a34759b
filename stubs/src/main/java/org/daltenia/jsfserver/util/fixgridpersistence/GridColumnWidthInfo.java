// Stand-in for the UI framework's GridColumnWidthInfo.
package org.daltenia.jsfserver.util.fixgridpersistence;

public class GridColumnWidthInfo
{
}
