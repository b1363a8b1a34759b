/*
 * File entry: name, absolute name and size.
 */
package org.daltenia.ccaddons.pbc.util.genericfile;

public interface IGenericFileInfo
{
    public String getName();

    public String getAbsoluteName();

    public long getSize();
}
