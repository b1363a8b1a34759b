package org.daltenia.ccaddons.dof.config;

import java.util.TimeZone;

/**
 * Settings of the DOF runtime. The default time zone of properties is the one of this Java
 * runtime.
 */
public class DOFConfig
{
    static DOFConfig s_instance = new DOFConfig();

    String m_defaultTimeZone = TimeZone.getDefault().getID();

    public static DOFConfig instance()
    {
        return s_instance;
    }

    public String getDefaultTimeZone()
    {
        return m_defaultTimeZone;
    }
}
