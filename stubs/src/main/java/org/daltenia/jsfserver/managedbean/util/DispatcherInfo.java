// Stand-in for the UI framework's dispatcher info XML content: the managed packages it lists.
package org.daltenia.jsfserver.managedbean.util;

import java.util.ArrayList;
import java.util.List;

public class DispatcherInfo
{
    List<ManagedPackageInfo> m_managedPackageInfos = new ArrayList<ManagedPackageInfo>();

    public List<ManagedPackageInfo> getManagedPacakgeInfos() { return m_managedPackageInfos; }
}
