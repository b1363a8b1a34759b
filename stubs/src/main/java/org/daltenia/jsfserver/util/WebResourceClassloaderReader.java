// Stand-in for the UI framework's web resource reader with class path fallback: reads a file of the running web application, else the class path resource of the same path.
package org.daltenia.jsfserver.util;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class WebResourceClassloaderReader
{
    /**
     * Null when neither the web application nor the class path has the resource.
     */
    public static String readUTF8File(String path)
    {
        String result = WebResourceReader.readUTF8FileIntoString(path, false);
        if (result != null)
            return result;
        String resourceName = path.startsWith("/") ? path.substring(1) : path;
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null)
            cl = WebResourceClassloaderReader.class.getClassLoader();
        try (InputStream is = cl.getResourceAsStream(resourceName))
        {
            return is == null ? null : new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (java.io.IOException e)
        {
            throw new Error("Problem reading resource: " + path, e);
        }
    }
}
