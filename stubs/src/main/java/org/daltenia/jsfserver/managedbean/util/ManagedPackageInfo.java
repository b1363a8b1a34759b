// Stand-in for the UI framework's managed package entry of a dispatcher info XML file: one package whose classes the dispatcher serves.
package org.daltenia.jsfserver.managedbean.util;

public class ManagedPackageInfo
{
    String m_name;

    public ManagedPackageInfo(String name)
    {
        m_name = name;
    }

    public String getName() { return m_name; }
}
