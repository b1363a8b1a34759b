/*
 * Describes one tool by name and page; tools are ordered by name only, while equality uses both
 * fields.
 */
package org.daltenia.editor.repostool;

/**
 * Information about the repos tool
 */
public class ReposToolInfo
    implements Comparable<ReposToolInfo>
{
    String m_name;
    String m_page;

    /**
     * A null name counts as empty text, so it sorts before any non-empty name. The page is ignored
     * here, so two tools with the same name compare as 0 even when equals returns false.
     */
    @Override
    public int compareTo( ReposToolInfo o )
    {
        String s1 = m_name;
        String s2 = o.m_name;
        if ( s1 == null )
            s1 = "";
        if ( s2 == null )
            s2 = "";
        return s1.compareTo( s2 );
    }

    @Override
    public int hashCode()
    {
        // Hash and equality both use the text name;page, so they stay consistent. For example,
        // Edit and edit.jsp give Edit;edit.jsp.
        return ( ( m_name + ";" + m_page ).hashCode() );
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( obj instanceof ReposToolInfo )
        {
            String s1 = m_name + ";" + m_page;
            String s2 = ( (ReposToolInfo) obj ).m_name + ";" + ( (ReposToolInfo) obj ).m_page;
            return s1.equals( s2 );
        }
        return false;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName( String name )
    {
        this.m_name = name;
    }

    public String getPage()
    {
        return m_page;
    }

    public void setPage( String page )
    {
        this.m_page = page;
    }

}
