// Stand-in for the UI framework's file helpers: reads, writes, lists, copies, syncs and deletes files with java.io/java.nio; "withException" false turns failures into null/no-op.
package org.daltenia.util.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.util.log.CLog;
import org.daltenia.util.log.IObserver;
import org.daltenia.util.valuemgmt.ValueManager;

public class FileManager
{
    public static boolean checkIfFileExists(String fileName)
    {
        return fileName != null && new File(fileName).exists();
    }

    public static byte[] readFile(String fileName, boolean withException)
    {
        try
        {
            return Files.readAllBytes(new File(fileName).toPath());
        }
        catch (IOException e)
        {
            return fail(e, withException);
        }
    }

    public static String readUTF8File(String fileName, boolean withException)
    {
        return readTextFile(fileName, "UTF-8", withException);
    }

    public static String readTextFile(String fileName, String encoding, boolean withException)
    {
        byte[] bytes = readFile(fileName, withException);
        return bytes == null ? null : new String(bytes, charset(encoding));
    }

    public static void writeFile(String fileName, byte[] content, boolean withException)
    {
        try
        {
            Files.write(new File(fileName).toPath(), content);
        }
        catch (IOException e)
        {
            fail(e, withException);
        }
    }

    public static void writeUTF8File(String fileName, String content, boolean withException)
    {
        writeFile(fileName, content.getBytes(StandardCharsets.UTF_8), withException);
    }

    public static void writeTextFile(String fileName, String content, String encoding, boolean withException)
    {
        writeFile(fileName, content.getBytes(charset(encoding)), withException);
    }

    public static FileOutputStream openFileOutputStream(String fileName, boolean append)
    {
        try
        {
            return new FileOutputStream(fileName, append);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public static void closeFileOutputStream(FileOutputStream stream)
    {
        try
        {
            stream.close();
        }
        catch (IOException e)
        {
            CLog.L.log(CLog.LL_WAR, "Could not close file output stream", e);
        }
    }

    public static void ensureFileIsWriteable(String fileName, boolean withException)
    {
        File file = new File(fileName);
        if (file.exists() && !file.canWrite() && !file.setWritable(true) && withException)
            throw new UncheckedIOException(new IOException("Could not make file writeable: " + fileName));
    }

    public static void mkdir(String directoryName)
    {
        new File(directoryName).mkdirs();
    }

    public static void ensureDirectoryExists(String directoryName)
    {
        new File(directoryName).mkdirs();
    }

    /**
     * Creates the directory the file is to be written into; "dir/sub/dummy.dummy" creates "dir/sub".
     */
    public static void ensureDirectoryForFileExists(String fileName)
    {
        File parent = new File(fileName).getAbsoluteFile().getParentFile();
        if (parent != null)
            parent.mkdirs();
    }

    public static File getTempFileDirectory()
    {
        return new File(System.getProperty("java.io.tmpdir"));
    }

    /**
     * The plain files directly in the directory (no sub directories); empty when the directory does not exist.
     */
    public static List<File> getFilesOfDirectory(String directoryName)
    {
        List<File> result = new ArrayList<File>();
        File[] files = new File(directoryName).listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                if (file.isFile())
                    result.add(file);
            }
        }
        return result;
    }

    public static List<File> getDirectoriesOfDirectory(String directoryName)
    {
        List<File> result = new ArrayList<File>();
        File[] files = new File(directoryName).listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                if (file.isDirectory())
                    result.add(file);
            }
        }
        return result;
    }

    /**
     * Absolute names of the files directly in the directory whose name ends with the given ending, e.g. ".java".
     */
    public static List<String> getFilesOfDirectoryByPattern(String directoryName, String ending)
    {
        List<String> result = new ArrayList<String>();
        for (File file : getFilesOfDirectory(directoryName))
        {
            if (file.getName().endsWith(ending))
                result.add(file.getAbsolutePath());
        }
        return result;
    }

    /**
     * Absolute names of the files directly in the directory whose name starts with the prefix and ends with the ending.
     */
    public static List<String> getFilesOfDirectoryByPattern(String directoryName, String prefix, String ending)
    {
        List<String> result = new ArrayList<String>();
        for (File file : getFilesOfDirectory(directoryName))
        {
            if (file.getName().startsWith(prefix) && file.getName().endsWith(ending))
                result.add(file.getAbsolutePath());
        }
        return result;
    }

    public static void deleteFile(String fileName)
    {
        new File(fileName).delete();
    }

    public static void deleteDirectory(String directoryName)
    {
        deleteDirectoryContent(directoryName);
        new File(directoryName).delete();
    }

    public static void deleteDirectoryContent(String directoryName)
    {
        deleteDirectoryContent(directoryName, false);
    }

    /**
     * Deletes everything below the directory and keeps the directory itself.
     */
    public static void deleteDirectoryContent(String directoryName, boolean withException)
    {
        File directory = new File(directoryName);
        if (!directory.isDirectory())
        {
            if (withException)
                throw new UncheckedIOException(new IOException("Directory does not exist: " + directoryName));
            return;
        }
        for (File file : directory.listFiles())
        {
            if (file.isDirectory())
                deleteDirectoryContent(file.getPath(), withException);
            if (!file.delete() && withException)
                throw new UncheckedIOException(new IOException("Could not delete: " + file));
        }
    }

    /**
     * Copies the file, its time stamp included, creating the target directory.
     */
    public static void copyFile(String fromFileName, String toFileName, boolean withException)
    {
        try
        {
            ensureDirectoryForFileExists(toFileName);
            Files.copy(new File(fromFileName).toPath(), new File(toFileName).toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.COPY_ATTRIBUTES);
        }
        catch (IOException e)
        {
            fail(e, withException);
        }
    }

    /**
     * Copies the tree below fromDirectory into toDirectory, leaving out what ignoreNames name (see checkIfIgnored).
     * Existing files are replaced only when overwrite is set.
     */
    public static void copyDirectory(String fromDirectory, String toDirectory, String[] ignoreNames, boolean overwrite)
    {
        File from = new File(fromDirectory);
        File[] files = from.listFiles();
        if (files == null)
            return;
        new File(toDirectory).mkdirs();
        for (File file : files)
        {
            File target = new File(toDirectory, file.getName());
            if (file.isDirectory())
            {
                if (!checkIfIgnored(file, ignoreNames))
                    copyDirectory(file.getPath(), target.getPath(), ignoreNames, overwrite);
            }
            else if (!checkIfIgnored(file, ignoreNames) && (overwrite || !target.exists()))
                copyFile(file.getPath(), target.getPath(), true);
        }
    }

    /**
     * Brings toDirectory up to date with fromDirectory: copies each file that is missing in the target or differs in
     * time stamp or size, telling the observer "Copied file: ..." per file. removeObsoleteFiles also deletes target
     * files that have no source any more. Ignored source files (see checkIfIgnored) are neither copied nor removed.
     */
    public static void updateDirectory(String fromDirectory, String toDirectory, String[] ignoreNames,
            boolean removeObsoleteFiles, IObserver observer)
    {
        File from = new File(fromDirectory);
        File[] files = from.listFiles();
        if (files == null)
            return;
        for (File file : files)
        {
            File target = new File(toDirectory, file.getName());
            if (file.isDirectory())
            {
                if (!checkIfIgnored(file, ignoreNames))
                    updateDirectory(file.getPath(), target.getPath(), ignoreNames, removeObsoleteFiles, observer);
            }
            else if (!checkIfIgnored(file, ignoreNames)
                    && (!target.exists() || target.lastModified() != file.lastModified() || target.length() != file.length()))
            {
                copyFile(file.getPath(), target.getPath(), true);
                if (observer != null)
                    observer.addMessage("Copied file: " + target.getPath());
            }
        }
        File[] targets = new File(toDirectory).listFiles();
        if (!removeObsoleteFiles || targets == null)
            return;
        for (File target : targets)
        {
            File source = new File(from, target.getName());
            if (target.isFile() && !source.exists() && !checkIfIgnored(source, ignoreNames))
            {
                target.delete();
                if (observer != null)
                    observer.addMessage("Removed file: " + target.getPath());
            }
        }
    }

    /**
     * An ignore name is a path when it contains "/" or "\\": a path ending with "/" covers the directory's whole
     * tree, any other path the one file. Otherwise it is a name pattern with "*" wildcards for the name of a file or
     * of a directory (whose tree is then left out). A name starting with "!" takes matching files back in.
     */
    static boolean checkIfIgnored(File file, String[] ignoreNames)
    {
        if (ignoreNames == null)
            return false;
        boolean ignored = false;
        for (String ignoreName : ignoreNames)
        {
            if (ignoreName != null && !ignoreName.startsWith("!") && checkIfMatches(file, ignoreName))
                ignored = true;
        }
        if (!ignored)
            return false;
        for (String ignoreName : ignoreNames)
        {
            if (ignoreName != null && ignoreName.startsWith("!") && checkIfMatches(file, ignoreName.substring(1)))
                return false;
        }
        return true;
    }

    private static boolean checkIfMatches(File file, String ignoreName)
    {
        String pattern = ValueManager.encodeIntoValidFileName(ignoreName.trim(), false);
        if (!pattern.contains("/"))
            return ValueManager.checkIfStringMatchesAsteriskExpression(file.getName(), pattern);
        if (file.isDirectory())
            return false;
        String path = ValueManager.encodeIntoValidFileName(file.getAbsolutePath(), false);
        return pattern.endsWith("/") ? path.startsWith(pattern) : path.equals(pattern);
    }

    /**
     * No encoding means UTF-8.
     */
    private static Charset charset(String encoding)
    {
        return encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
    }

    private static <T> T fail(IOException e, boolean withException)
    {
        if (withException)
            throw new UncheckedIOException(e);
        return null;
    }
}
