/*
 * Directory entry: its short name and absolute name.
 */
package org.daltenia.ccaddons.pbc.util.genericfile;

public interface IGenericDirectoryInfo
{
    public String getName();

    public String getAbsoluteName();
}
