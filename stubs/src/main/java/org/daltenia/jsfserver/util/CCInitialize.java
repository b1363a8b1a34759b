// Stand-in for the UI framework's environment start-up in a (jakarta) servlet container: keeps the servlet context and whether web socket polling is set up now or later.
package org.daltenia.jsfserver.util;

import jakarta.servlet.ServletContext;

public class CCInitialize
{
    static boolean s_initWebSocketPolling = true;
    static ServletContext s_servletContext;
    static boolean s_webSocketPollingInitialized;

    public static void setInitWebSocketPolling(boolean value)
    {
        s_initWebSocketPolling = value;
    }

    public static void initializeCCEnvironment(ServletContext servletContext, boolean withLogging)
    {
        s_servletContext = servletContext;
        if (withLogging)
            servletContext.log("Daltenia environment initialized");
        if (s_initWebSocketPolling)
            postInitializeWebSocketPolling(servletContext);
    }

    public static void postInitializeWebSocketPolling(ServletContext servletContext)
    {
        s_webSocketPollingInitialized = true;
    }
}
