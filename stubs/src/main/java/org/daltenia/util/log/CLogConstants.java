// Stand-in for the UI framework's log levels.
package org.daltenia.util.log;

public interface CLogConstants
{
    public static final int LL_ERR = 1;
    public static final int LL_WAR = 2;
    public static final int LL_INF = 3;
}
