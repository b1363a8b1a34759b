// Stand-in for the UI framework's environment start-up in a (jakarta) servlet container: the host needs no set-up there; web socket polling is client polling.
package org.daltenia.jsfserver.util;

import jakarta.servlet.ServletContext;

public class CCInitialize
{
    static boolean s_initWebSocketPolling = true;

    /**
     * False: web socket polling is set up later by postInitializeWebSocketPolling.
     */
    public static void setInitWebSocketPolling(boolean value)
    {
        s_initWebSocketPolling = value;
    }

    public static void initializeCCEnvironment(ServletContext servletContext, boolean withLogging)
    {
        if (withLogging)
            servletContext.log("UI environment initialized");
        if (s_initWebSocketPolling)
            postInitializeWebSocketPolling(servletContext);
    }

    public static void postInitializeWebSocketPolling(ServletContext servletContext)
    {
    }
}
