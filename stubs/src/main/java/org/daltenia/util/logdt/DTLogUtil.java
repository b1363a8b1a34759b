// Stand-in for the UI framework's design-time log reader: reads the log lines a runtime writes into its "log_devlog" directory (one DTLogLine per text line, all files of the directory).
package org.daltenia.util.logdt;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.daltenia.util.file.FileManager;

public class DTLogUtil
{
    public static List<DTLogLine> readLogLines(String directoryName) throws IOException
    {
        List<DTLogLine> result = new ArrayList<DTLogLine>();
        for (File file : FileManager.getFilesOfDirectory(directoryName))
        {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
            {
                if (line.trim().length() > 0)
                    result.add(new DTLogLine(line));
            }
        }
        return result;
    }

    /**
     * The newest modification time of the files in the directory, 0 when there are none.
     */
    public static long readLastUpdateTime(String directoryName)
    {
        long result = 0;
        for (File file : FileManager.getFilesOfDirectory(directoryName))
            result = Math.max(result, file.lastModified());
        return result;
    }

    /**
     * Sorted by stamp, and lines of equal stamp by request id; the list is sorted in place and returned.
     */
    public static List<DTLogLine> sortLogLinesByTimeAndRequest(List<DTLogLine> lines)
    {
        lines.sort(Comparator.comparing(DTLogLine::getStamp).thenComparing(DTLogLine::getRequestId,
                Comparator.nullsFirst(Comparator.naturalOrder())));
        return lines;
    }

    /**
     * "yyyyMMdd_HHmmssSSS", or "yyyyMMdd_HHmmss" without milliseconds.
     */
    public static Date convertFromDateStringMessage(String stamp)
    {
        try
        {
            String pattern = stamp.length() > 15 ? "yyyyMMdd_HHmmssSSS" : "yyyyMMdd_HHmmss";
            return new SimpleDateFormat(pattern).parse(stamp);
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException("Not a log stamp: " + stamp, e);
        }
    }
}
