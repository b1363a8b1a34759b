// Stand-in for the UI framework's stream store detail page: edits the text of one stream store file and tells the listener after saving.
package org.daltenia.jsfserver.rttools;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.faces.event.ActionEvent;

import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.IWorkpageStartInfo;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

public class StreamStoreDetailUI extends WorkpageDispatchedPageBean
{
    public static final String PARAM_FILENAME = "fileName";

    public interface IListener
    {
        void reactOnSave();
    }

    String m_fileName;
    String m_content;
    IListener m_listener;

    public StreamStoreDetailUI(IWorkpageDispatcher dispatcher)
    {
        super(dispatcher);
    }

    public void prepare(IWorkpageStartInfo workpageStartInfo)
    {
        m_fileName = workpageStartInfo.getParam(PARAM_FILENAME);
        try
        {
            m_content = new String(Files.readAllBytes(new File(m_fileName).toPath()), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new Error("Problem reading " + m_fileName, e);
        }
    }

    public void setListener(IListener value) { m_listener = value; }

    public String getFileName() { return m_fileName; }

    public String getContent() { return m_content; }
    public void setContent(String value) { m_content = value; }

    public void onSave(ActionEvent event)
    {
        try
        {
            Files.write(new File(m_fileName).toPath(), m_content.getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            throw new Error("Problem writing " + m_fileName, e);
        }
        if (m_listener != null)
            m_listener.reactOnSave();
    }
}
