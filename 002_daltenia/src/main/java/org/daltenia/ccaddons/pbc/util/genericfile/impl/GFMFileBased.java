/*
 * Serves a local directory tree. The constructor makes the root absolute. readDirectory splits a
 * directory's entries into DirectoryInfo objects for subdirectories and FileInfo objects for
 * everything else. Entries carry absolute paths, so a caller goes deeper by passing an entry's
 * getAbsoluteName back to readDirectory, or to readFile to open a stream.
 */
package org.daltenia.ccaddons.pbc.util.genericfile.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.daltenia.ccaddons.pbc.util.genericfile.IGenericDirectoryInfo;
import org.daltenia.ccaddons.pbc.util.genericfile.IGenericFileInfo;
import org.daltenia.ccaddons.pbc.util.genericfile.IGenericFileManager;

/**
 * Generic file manager on the local file system, below a root directory.
 */
public class GFMFileBased implements IGenericFileManager
{
    File m_root;

    public GFMFileBased(String rootDirectory)
    {
        m_root = new File(rootDirectory).getAbsoluteFile();
    }

    @Override
    public IGenericDirectoryInfo getRootDirectory()
    {
        return new DirectoryInfo(m_root);
    }

    @Override
    public DirectoryContent readDirectory(String absoluteName)
    {
        DirectoryContent result = new DirectoryContent();
        // listFiles returns null when the name is not a readable directory; that case gives empty
        // content instead of an exception.
        File[] subs = new File(absoluteName).listFiles();
        if (subs == null)
        {
            return result;
        }
        for (File sub : subs)
        {
            // Anything that is not a directory counts as a file; entries keep listFiles order,
            // which callers can sort with GenericFileUtil.
            if (sub.isDirectory())
            {
                result.directories.add(new DirectoryInfo(sub));
            }
            else
            {
                result.files.add(new FileInfo(sub));
            }
        }
        return result;
    }

    @Override
    public InputStream readFile(String absoluteName) throws IOException
    {
        // The caller must close the stream; a missing file throws FileNotFoundException.
        return new FileInputStream(absoluteName);
    }

    static class DirectoryInfo implements IGenericDirectoryInfo
    {
        File i_file;

        DirectoryInfo(File file)
        {
            i_file = file;
        }

        @Override
        public String getName()
        {
            return i_file.getName();
        }

        @Override
        public String getAbsoluteName()
        {
            return i_file.getAbsolutePath();
        }
    }

    /**
     * Inherits the file and both names from DirectoryInfo and adds only the size.
     */
    static class FileInfo extends DirectoryInfo implements IGenericFileInfo
    {
        FileInfo(File file)
        {
            super(file);
        }

        @Override
        public long getSize()
        {
            // File.length gives 0 for a file that no longer exists.
            return i_file.length();
        }
    }
}
