package org.daltenia.ccaddons.pbc.util.genericfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Access to a directory tree from which files are selected, whatever stores it. Directories and
 * files are addressed by their absolute names.
 */
public interface IGenericFileManager
{
    public static class DirectoryContent
    {
        public List<IGenericDirectoryInfo> directories = new ArrayList<IGenericDirectoryInfo>();

        public List<IGenericFileInfo> files = new ArrayList<IGenericFileInfo>();
    }

    public IGenericDirectoryInfo getRootDirectory();

    public DirectoryContent readDirectory(String absoluteName);

    public InputStream readFile(String absoluteName) throws IOException;
}
