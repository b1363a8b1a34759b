// Stand-in for the UI framework's zip file utility: extracts a zip (or jar/war) file into a directory.
package org.daltenia.ccee.file;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileUtil
{
    public static void unzipFileIntoDirectory(String zipFileName, String directoryName)
    {
        Path dir = Paths.get(directoryName).toAbsolutePath().normalize();
        try (ZipFile zip = new ZipFile(zipFileName))
        {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                Path target = dir.resolve(entry.getName()).normalize();
                if (!target.startsWith(dir))
                    throw new Error("Zip entry points outside of the target directory: " + entry.getName());
                if (entry.isDirectory())
                {
                    Files.createDirectories(target);
                    continue;
                }
                Files.createDirectories(target.getParent());
                try (InputStream is = zip.getInputStream(entry))
                {
                    Files.copy(is, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        catch (IOException e)
        {
            throw new Error("Problem unzipping " + zipFileName + " into " + directoryName + ": " + e, e);
        }
    }
}
