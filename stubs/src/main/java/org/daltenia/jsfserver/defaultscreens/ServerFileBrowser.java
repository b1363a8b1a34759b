// Stand-in for the UI framework's server file browser: a page bean listing the files of a directory below its root; navigating and selecting tell the listener.
package org.daltenia.jsfserver.defaultscreens;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.daltenia.jsfserver.pagebean.PageBean;

public class ServerFileBrowser extends PageBean
{
    public interface IListener
    {
        void reactOnSelection(File file);

        void reactOnNavigation(File file);
    }

    File m_rootDirectory;
    File m_currentDirectory;
    String m_explanation;
    IListener m_listener;
    String m_padding;
    String m_border;

    public void prepare(String rootDirectory, String explanation, IListener listener)
    {
        m_rootDirectory = new File(rootDirectory);
        m_currentDirectory = m_rootDirectory;
        m_explanation = explanation;
        m_listener = listener;
    }

    /**
     * The directories and files of the current directory, sorted by name.
     */
    public List<File> getFiles()
    {
        File[] files = m_currentDirectory.listFiles();
        if (files == null)
            return new ArrayList<File>();
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    /**
     * The user's click on a file or directory: a directory becomes the current one.
     */
    public void onNavigate(File file)
    {
        if (file.isDirectory())
            m_currentDirectory = file;
        m_listener.reactOnNavigation(file);
    }

    public void onSelect(File file)
    {
        m_listener.reactOnSelection(file);
    }

    public void setPadding(String value) { m_padding = value; }
    public void setBorder(String value) { m_border = value; }
}
