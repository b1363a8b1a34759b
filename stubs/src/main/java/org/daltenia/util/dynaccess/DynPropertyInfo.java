// Stand-in for the UI framework's dynamic property entry: what a bean class's "static List<DynPropertyInfo> getDynProperties()" returns.
package org.daltenia.util.dynaccess;

public class DynPropertyInfo
{
    public String m_name;
    public Class m_class;
}
