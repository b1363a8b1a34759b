// Stand-in for the UI framework's stream store tree: lists the files below a stream store root directory; opening one starts a workpage with the detail page for it.
package org.daltenia.jsfserver.rttools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedPageBean;
import org.daltenia.workplace.WorkpageStartInfo;
import org.daltenia.workplace.WorkpageStarterFactory;

public class StreamStoreTreeUI extends WorkpageDispatchedPageBean
{
    String m_rootDirectory;
    boolean m_readOnly;
    String m_detailPage;
    boolean m_renderedHeader = true;
    List<String> m_fileNames = new ArrayList<String>();

    public StreamStoreTreeUI(IWorkpageDispatcher dispatcher, String rootDirectory, boolean readOnly, String detailPage)
    {
        super(dispatcher);
        m_rootDirectory = rootDirectory;
        m_readOnly = readOnly;
        m_detailPage = detailPage;
        onRefresh(null);
    }

    public void setRenderedHeader(boolean value) { m_renderedHeader = value; }

    /**
     * The files below the root directory, relative with "/", sorted.
     */
    public List<String> getFileNames()
    {
        return m_fileNames;
    }

    public void onRefresh(ActionEvent event)
    {
        m_fileNames = new ArrayList<String>();
        addFileNames(new File(m_rootDirectory), "");
        Collections.sort(m_fileNames);
    }

    private void addFileNames(File dir, String prefix)
    {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files)
        {
            if (file.isDirectory())
                addFileNames(file, prefix + file.getName() + "/");
            else
                m_fileNames.add(prefix + file.getName());
        }
    }

    /**
     * Starts (or switches to) the detail workpage of the file; its page beans get the file
     * through the start info parameter StreamStoreDetailUI.PARAM_FILENAME.
     */
    public void onOpenFile(String relativeFileName)
    {
        WorkpageStartInfo wpsi = new WorkpageStartInfo();
        wpsi.setJspPage(m_detailPage);
        wpsi.setId(m_rootDirectory + relativeFileName);
        wpsi.setText(relativeFileName);
        wpsi.setOpenMultipleInstances(false);
        wpsi.setParam(StreamStoreDetailUI.PARAM_FILENAME, new File(m_rootDirectory, relativeFileName).getAbsolutePath());
        WorkpageStarterFactory.getWorkpageStarter().startWorkpage(getOwningDispatcher(), getWorkpageContainer(), wpsi);
    }
}
