// Stand-in for the UI framework's zip helper: unpacks a zip stream into a directory and reports each entry to a listener.
package org.daltenia.util.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil
{
    public interface IListener
    {
        public void updateStatusProblem(String s);

        public void updateDetail(String s, double progress);
    }

    /**
     * Progress is the share of the stream read so far (0..1) when the stream tells its size, else 0. An entry that
     * cannot be written is reported as a problem and skipped. The stream is closed.
     */
    public void unZipIt(InputStream inputStream, String directoryName, IListener listener) throws IOException
    {
        int total = inputStream.available();
        try (ZipInputStream zis = new ZipInputStream(inputStream))
        {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null)
            {
                File target = new File(directoryName, entry.getName());
                try
                {
                    if (entry.isDirectory())
                    {
                        target.mkdirs();
                    }
                    else
                    {
                        target.getParentFile().mkdirs();
                        Files.copy(zis, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                catch (IOException e)
                {
                    listener.updateStatusProblem(entry.getName() + ": " + e);
                    continue;
                }
                double progress = total > 0 ? 1 - (double) inputStream.available() / total : 0;
                listener.updateDetail(entry.getName(), progress);
            }
        }
    }
}
