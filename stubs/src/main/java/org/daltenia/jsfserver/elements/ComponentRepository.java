// Stand-in for the UI framework's component repository: knows which package holds the component tags of a TLD prefix.
package org.daltenia.jsfserver.elements;

import java.util.LinkedHashMap;
import java.util.Map;

public class ComponentRepository
{
    public static class TLDInfo
    {
        String m_prefix;
        String m_packageName;

        public TLDInfo(String prefix, String packageName)
        {
            m_prefix = prefix;
            m_packageName = packageName;
        }

        public String getPrefix() { return m_prefix; }
        public String getPackageName() { return m_packageName; }
    }

    static Map<String, TLDInfo> s_runTimeTLDInfos = new LinkedHashMap<String, TLDInfo>();

    static
    {
        // the framework's own controls
        registerLibrary(new TLDInfo("t", "org.daltenia.jsfserver.elements.impl"));
    }

    public static void registerLibrary(TLDInfo tldInfo)
    {
        s_runTimeTLDInfos.put(tldInfo.getPrefix(), tldInfo);
    }

    /**
     * Null for an unknown prefix.
     */
    public static TLDInfo getRunTimeTLDInfo(String prefix)
    {
        return s_runTimeTLDInfos.get(prefix);
    }
}
