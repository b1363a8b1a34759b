package org.daltenia.ccaddons.pbc.util.launchpad;

/**
 * One launch pad tile: the tile type the listener creates its page bean from, and its
 * configuration.
 */
public class LaunchPadTileInfo
{
    String m_type;

    String m_configString;

    public String getType()
    {
        return m_type;
    }

    public void setType(String type)
    {
        m_type = type;
    }

    public String getConfigString()
    {
        return m_configString;
    }

    public void setConfigString(String configString)
    {
        m_configString = configString;
    }
}
