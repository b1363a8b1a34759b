/*
 * Edits a project's classpath extension list. prepare loads the project config XML and splits its
 * "classpathextension" CSV value into editable items; add and remove change only the in-memory
 * list. Save joins the paths back into CSV, stores them in the same XML, writes it, and then
 * notifies the listener. prepare must run before save, because saving uses the XML loaded there.
 * The explanatory text shown on the page is read once from a classpath resource in the
 * constructor.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.ccee.simplexml.SimpleXMLElement;
import org.daltenia.editor.annotations.CCGenClass;
import javax.faces.event.ActionEvent;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

@CCGenClass(expressionBase = "#{t.ConfigClasspathUI}")
public class ConfigClasspathUI extends WorkpageDispatchedPageBean implements Serializable
{
    public interface IListener
    {
        public void reactOnSave();

        public void reactOnCancel();
    }

    /**
     * Optional; save and cancel skip the callback when it is null.
     */
    private IListener m_listener;

    String m_comment;

    public class ListItem implements Serializable
    {
        String i_path;

        public String getPath()
        {
            return i_path;
        }

        public void setPath(String value)
        {
            i_path = value;
        }

        /**
         * Removes this very instance from the outer list; equals is not overridden, so two items
         * with the same path stay distinct.
         */
        public void onRemoveAction(ActionEvent event)
        {
            m_list.remove(this);
        }
    }

    List<ListItem> m_list = new ArrayList<ListItem>();

    String m_projectName;

    SimpleXMLElement m_projectXml;

    public ConfigClasspathUI(IWorkpageDispatcher workpageDispatcher)
    {
        super(workpageDispatcher);
        m_comment = new ClassloaderReader(true).readUTF8File("org/daltenia/editor/ConfigClassPathUI_comment.txt",
                true);
    }

    @Override
    public String getPageName()
    {
        return "/editor/configclasspath.jsp";
    }

    @Override
    public String getRootExpressionUsedInPage()
    {
        return "#{t.ConfigClasspathUI}";
    }

    public void onSaveAction(ActionEvent event)
    {
        saveToFile();
    }

    /**
     * Only notifies the listener; nothing is written and the edited list is kept.
     */
    public void onCancelAction(ActionEvent event)
    {
        if (m_listener != null)
            m_listener.reactOnCancel();
    }

    /**
     * Replaces any earlier listener and reloads the list, discarding unsaved edits.
     */
    public void prepare(String projectName, IListener listener)
    {
        m_listener = listener;
        m_projectName = projectName;
        m_listener = listener;
        loadFromFile();
    }

    public String getComment()
    {
        return m_comment;
    }

    public List<ListItem> getList()
    {
        return m_list;
    }

    public void onAddAction(ActionEvent event)
    {
        ListItem li = new ListItem();
        // Placeholder path for the user to overwrite; it is saved exactly as shown if left
        // unchanged.
        li.setPath("${project}/<somePath>");
        m_list.add(li);
    }

    private void loadFromFile()
    {
        m_projectXml = Logic.readProjectConfigXml(m_projectName);
        // Clearing first keeps a repeated prepare from appending the same paths again.
        m_list.clear();
        String cpe = m_projectXml.getValue("classpathextension");
        if (cpe != null)
        {
            String[] paths = ValueManager.decodeCSV(cpe);
            for (String path : paths)
            {
                ListItem li = new ListItem();
                li.setPath(path);
                m_list.add(li);
            }
        }
    }

    private void saveToFile()
    {
        List<String> paths = new ArrayList<String>();
        for (ListItem li : m_list)
        {
            paths.add(li.getPath());
        }
        // An empty list stores null instead of an empty CSV string.
        String cpe = null;
        if (paths.size() > 0)
            cpe = ValueManager.encodeCSV(paths);
        m_projectXml.setValue("classpathextension", cpe);
        Logic.saveProjectConfigXml(m_projectName, m_projectXml);
        if (m_listener != null)
        {
            m_listener.reactOnSave();
        }
    }

}
