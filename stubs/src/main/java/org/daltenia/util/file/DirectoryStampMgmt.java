// Stand-in for the UI framework's directory stamps: one number over the names, sizes and times of all files below a directory, so two stamps differ when files changed.
package org.daltenia.util.file;

import java.io.File;
import java.util.Arrays;
import java.util.Set;

public class DirectoryStampMgmt
{
    /**
     * ignoreNames are ignore names as FileManager.copyDirectory takes them (e.g. "*ZZZZZ*", "hotdeploy.xml"); files
     * they name do not count. A missing directory gives 0.
     */
    public static long createStampForDirectory(String directoryName, Set<String> ignoreNames)
    {
        String[] ignores = ignoreNames == null ? null : ignoreNames.toArray(new String[ignoreNames.size()]);
        return addToStamp(0, new File(directoryName), "", ignores);
    }

    private static long addToStamp(long stamp, File directory, String relativePath, String[] ignoreNames)
    {
        File[] files = directory.listFiles();
        if (files == null)
            return stamp;
        Arrays.sort(files);
        for (File file : files)
        {
            if (FileManager.checkIfIgnored(file, ignoreNames))
                continue;
            String name = relativePath + "/" + file.getName();
            if (file.isDirectory())
            {
                stamp = addToStamp(stamp, file, name, ignoreNames);
            }
            else
            {
                stamp = stamp * 31 + name.hashCode();
                stamp = stamp * 31 + file.length();
                stamp = stamp * 31 + file.lastModified();
            }
        }
        return stamp;
    }
}
