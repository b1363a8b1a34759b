/*
 * Sorts directory and file lists in place by name, ignoring case, so "b" and "B" come before "c".
 */
package org.daltenia.ccaddons.pbc.util.genericfile;

import java.util.Comparator;
import java.util.List;

public class GenericFileUtil
{
    /**
     * Sorts by name, ignoring case.
     */
    public static void sortDirrectories(List<IGenericDirectoryInfo> directories)
    {
        directories.sort(Comparator.comparing(IGenericDirectoryInfo::getName, String.CASE_INSENSITIVE_ORDER));
    }

    public static void sortFiles(List<IGenericFileInfo> files)
    {
        // Same order for files; a file's size plays no part.
        files.sort(Comparator.comparing(IGenericFileInfo::getName, String.CASE_INSENSITIVE_ORDER));
    }
}
