// Stand-in for the UI framework's stream store: keeps each path's text as a file below the directory the system property "daltenia.streamstore.dir" names, by default "streamstore" in the servlet temp directory.
package org.daltenia.jsfserver.streamstore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.daltenia.jsfserver.util.HttpSessionAccess;

public class StreamStore implements IStreamStore
{
    public static final String SETTING_DIRECTORY = "daltenia.streamstore.dir";

    File m_directory;

    StreamStore(File directory)
    {
        m_directory = directory;
    }

    public static StreamStore getInstance()
    {
        String dir = System.getProperty(SETTING_DIRECTORY);
        if (dir == null)
            dir = HttpSessionAccess.getServletTempDirectory() + "streamstore";
        return new StreamStore(new File(dir));
    }

    public String readUTF8(String path, boolean withException)
    {
        File file = findFile(path);
        try
        {
            if (!file.isFile())
                throw new IOException("Nothing stored under " + path);
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            if (withException)
                throw new Error("Problem reading stream store path " + path, e);
            return null;
        }
    }

    public void writeUTF8(String path, String content, boolean withException)
    {
        File file = findFile(path);
        try
        {
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            if (withException)
                throw new Error("Problem writing stream store path " + path, e);
        }
    }

    private File findFile(String path)
    {
        return new File(m_directory, path.startsWith("/") ? path.substring(1) : path);
    }
}
