package org.daltenia.ccaddons.pbc.util.filewriteprotocol;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Record of files written below a root directory: each file with its content, and whether it was
 * written or which problem kept it from being written.
 */
public class FileWriteProtocol
    implements Serializable
{
    public static class Item
        implements Serializable
    {
        String i_fileName;

        String i_relativeFileName;

        byte[] i_content;

        String i_problem;

        Item(String fileName, String relativeFileName, byte[] content, String problem)
        {
            i_fileName = fileName;
            i_relativeFileName = relativeFileName;
            i_content = content;
            i_problem = problem;
        }

        public String getFileName()
        {
            return i_fileName;
        }

        public String getRelativeFileName()
        {
            return i_relativeFileName;
        }

        public byte[] getContent()
        {
            return i_content;
        }

        /**
         * Null when the file was written.
         */
        public String getProblem()
        {
            return i_problem;
        }

        public boolean isSuccess()
        {
            return i_problem == null;
        }
    }

    String m_rootDirectory;

    List<Item> m_items = new ArrayList<Item>();

    public FileWriteProtocol(String rootDirectory)
    {
        m_rootDirectory = rootDirectory;
    }

    public String getRootDirectory()
    {
        return m_rootDirectory;
    }

    public List<Item> getItems()
    {
        return m_items;
    }

    public void addSuccess(String fileName, byte[] content)
    {
        m_items.add(new Item(fileName, calculateRelativeFileName(fileName), content, null));
    }

    public void addProblem(String fileName, byte[] content, String problem)
    {
        m_items.add(new Item(fileName, calculateRelativeFileName(fileName), content, problem));
    }

    /**
     * "/p/x/a.jsp" below root "/p" gives "x/a.jsp". Files outside the root keep their full name.
     */
    private String calculateRelativeFileName(String fileName)
    {
        String root = new File(m_rootDirectory).getAbsolutePath().replace('\\', '/');
        String file = new File(fileName).getAbsolutePath().replace('\\', '/');
        if (file.startsWith(root + "/"))
        {
            return file.substring(root.length() + 1);
        }
        return fileName;
    }
}
