// Stand-in for the UI framework's temp file manager: writes a file below "tempfiles/" of the web content root (else of java.io.tmpdir) and returns its URL.
package org.daltenia.jsfserver.util.tempfile;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.daltenia.jsfserver.util.WebResourceReader;

public class TempFileManager
{
    /**
     * Each call gets its own directory, so equal names do not overwrite each other. Returns
     * "/tempfiles/[id]/[name]", the URL of the file relative to the web application.
     */
    public static String saveTempFile(String name, byte[] bytes)
    {
        String root = WebResourceReader.getRealPath("");
        if (root == null)
            root = System.getProperty("java.io.tmpdir");
        String url = "/tempfiles/" + UUID.randomUUID() + "/" + name;
        try
        {
            File file = new File(root, url);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return url;
        }
        catch (java.io.IOException e)
        {
            throw new Error("Problem writing temp file: " + name, e);
        }
    }
}
