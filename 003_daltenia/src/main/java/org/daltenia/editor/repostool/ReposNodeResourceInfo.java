/*
 * Holds one path taken from a resource entry of a tool description file.
 */
package org.daltenia.editor.repostool;

public class ReposNodeResourceInfo
{
    String                                                       m_path;

    public String getPath()
    {
        return m_path;
    }

    public void setPath( String path )
    {
        this.m_path = path;
    }

}
