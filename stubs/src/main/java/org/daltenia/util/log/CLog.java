// Stand-in for the UI framework's logger: passes on to java.util.logging.
package org.daltenia.util.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CLog implements CLogConstants
{
    public static final CLog L = new CLog();

    static final Logger s_logger = Logger.getLogger("daltenia");

    public void log(int level, String text)
    {
        log(level, text, null);
    }

    public void log(int level, String text, Throwable t)
    {
        s_logger.log(toLevel(level), text, t);
    }

    private static Level toLevel(int level)
    {
        if (level == LL_ERR)
            return Level.SEVERE;
        if (level == LL_WAR)
            return Level.WARNING;
        return Level.INFO;
    }
}
