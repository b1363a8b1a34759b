// Stand-in for the UI framework's reader of the running web application's resources: files below the web content root that the setting "daltenia.webcontent" names, else the web resources of the class path's jars (META-INF/resources), as a servlet container serves them.
package org.daltenia.jsfserver.util;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

public class WebResourceReader
{
    /**
     * The file system path of a web resource, null when no web content root is set.
     */
    public static String getRealPath(String path)
    {
        String root = System.getProperty(PageReader.WEBCONTENT_SETTING);
        if (root == null)
            return null;
        return new File(root, path).getAbsolutePath();
    }

    public static boolean checkIfFileExists(String path)
    {
        String realPath = getRealPath(path);
        return realPath != null && new File(realPath).isFile() || getClassPathResource(path) != null;
    }

    private static URL getClassPathResource(String path)
    {
        return WebResourceReader.class.getClassLoader().getResource("META-INF/resources/" + (path.startsWith("/") ? path.substring(1) : path));
    }

    /**
     * Null for a missing file, unless throwIfMissing is set.
     */
    public static String readUTF8FileIntoString(String path, boolean throwIfMissing)
    {
        try
        {
            if (!checkIfFileExists(path))
            {
                if (throwIfMissing)
                    throw new Error("Web resource not found: " + path);
                return null;
            }
            String realPath = getRealPath(path);
            if (realPath != null && new File(realPath).isFile())
                return new String(Files.readAllBytes(new File(realPath).toPath()), StandardCharsets.UTF_8);
            try (InputStream is = getClassPathResource(path).openStream())
            {
                return new String(is.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        catch (java.io.IOException e)
        {
            throw new Error("Problem reading web resource: " + path, e);
        }
    }

    /**
     * Names of the files in the web resource directory that end with the extension (any file for
     * a null or empty extension).
     */
    public static Set<String> getFilesInPathDirectory(String path, String extension)
    {
        Set<String> result = new TreeSet<String>();
        String realPath = getRealPath(path);
        File[] files = realPath == null ? null : new File(realPath).listFiles();
        if (files == null)
            return result;
        for (File file : files)
            if (file.isFile() && (extension == null || file.getName().endsWith(extension)))
                result.add(file.getName());
        return result;
    }
}
