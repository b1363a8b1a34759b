// Stand-in for the UI framework's resource reader: reads class path resources through a class loader (this class's, the thread's context loader, or the one given).
package org.daltenia.util.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ClassloaderReader
{
    ClassLoader m_classLoader;

    public ClassloaderReader()
    {
        m_classLoader = ClassloaderReader.class.getClassLoader();
    }

    public ClassloaderReader(ClassLoader classLoader)
    {
        m_classLoader = classLoader != null ? classLoader : ClassloaderReader.class.getClassLoader();
    }

    public ClassloaderReader(boolean useContextClassLoader)
    {
        this(useContextClassLoader ? Thread.currentThread().getContextClassLoader() : null);
    }

    /**
     * A leading "/" is allowed. A missing resource gives null, or an error with withException.
     */
    public byte[] readFile(String resourceName, boolean withException)
    {
        URL url = m_classLoader.getResource(toResourceName(resourceName));
        if (url == null)
        {
            if (withException)
                throw new UncheckedIOException(new IOException("Resource not found: " + resourceName));
            return null;
        }
        return read(url, withException);
    }

    public String readUTF8File(String resourceName, boolean withException)
    {
        byte[] bytes = readFile(resourceName, withException);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * The contents of every resource of that name the class loader sees, e.g. one per jar.
     */
    public List<String> readUTF8Files(String resourceName, boolean withException)
    {
        List<String> result = new ArrayList<String>();
        try
        {
            Enumeration<URL> urls = m_classLoader.getResources(toResourceName(resourceName));
            while (urls.hasMoreElements())
            {
                byte[] bytes = read(urls.nextElement(), withException);
                if (bytes != null)
                    result.add(new String(bytes, StandardCharsets.UTF_8));
            }
        }
        catch (IOException e)
        {
            if (withException)
                throw new UncheckedIOException(e);
        }
        return result;
    }

    private static String toResourceName(String resourceName)
    {
        String result = resourceName.replace('\\', '/');
        while (result.startsWith("/"))
            result = result.substring(1);
        return result;
    }

    private static byte[] read(URL url, boolean withException)
    {
        try (InputStream is = url.openStream())
        {
            return is.readAllBytes();
        }
        catch (IOException e)
        {
            if (withException)
                throw new UncheckedIOException(e);
            return null;
        }
    }
}
