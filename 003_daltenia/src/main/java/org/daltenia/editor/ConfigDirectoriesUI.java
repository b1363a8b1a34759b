/*
 * Edits a project's deploy copy entries. prepare loads the project config XML and wraps each
 * "deploycopyinfo" sub-element in a ListItem that reads and writes that element's value map
 * directly. Each item keeps its source either as "fromdir" or as "fromzip", chosen by file
 * extension. Save drops all "deploycopyinfo" sub-elements and re-adds each item's element with
 * "todir" set to "${projectdeploy}". It then writes the XML and notifies the listener. prepare
 * must come before save and getDirs, which both use the loaded XML.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.daltenia.ccee.simplexml.SimpleXMLElement;
import org.daltenia.editor.annotations.CCGenClass;
import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.YESNOPopup;
import org.daltenia.util.valuemgmt.ValueManager;
import org.daltenia.workplace.IWorkpageDispatcher;
import org.daltenia.workplace.WorkpageDispatchedPageBean;

@CCGenClass(expressionBase = "#{t.ConfigDirectoriesUI}")
public class ConfigDirectoriesUI extends WorkpageDispatchedPageBean implements Serializable
{
    public interface IListener
    {
        public void reactOnSave();

        public void reactOnCancel();
    }

    private IListener m_listener;

    /**
     * Thin view over one XML element: edits go straight into its value map, and saveToFile
     * attaches that same element to the project XML.
     */
    public class ListItem
    {
        SimpleXMLElement i_xmle;

        public ListItem(SimpleXMLElement xmle)
        {
            i_xmle = xmle;
        }

        public SimpleXMLElement getXmle()
        {
            return i_xmle;
        }

        public Map<String, String> getValueMap()
        {
            return i_xmle.getValueMap();
        }

        public void setIgnoreduringhotdeployment(boolean value)
        {
            // Stored as the text "true" or "false"; read back with decodeBoolean, which defaults
            // to false when the key is absent.
            getValueMap().put("ignoreduringhotdeployment", value + "");
        }

        public boolean getIgnoreduringhotdeployment()
        {
            return ValueManager.decodeBoolean(getValueMap().get("ignoreduringhotdeployment"), false);
        }

        /**
         * "fromdir" wins when both keys are set; gives null when neither is.
         */
        public String getFileName()
        {
            String result = getValueMap().get("fromdir");
            if (result == null)
            {
                result = getValueMap().get("fromzip");
            }
            return result;
        }

        /**
         * Both keys are cleared first so at most one source key remains, and null leaves neither.
         * Example: "libs/a.JAR" counts as an archive and goes to "fromzip", while "lib" goes to
         * "fromdir".
         */
        public void setFileName(String fileName)
        {
            getValueMap().put("fromdir", null);
            getValueMap().put("fromzip", null);
            if (fileName != null)
            {
                if (checkIfZipFile(fileName))
                {
                    getValueMap().put("fromzip", fileName);
                }
                else
                {
                    getValueMap().put("fromdir", fileName);
                }
            }
        }

        /**
         * Returns a Boolean so a missing file name gives null, keeping "no source" apart from
         * "directory".
         */
        public Boolean getZippedFile()
        {
            String fileName = getFileName();
            if (getFileName() != null)
            {
                return checkIfZipFile(fileName);
            }
            return null;
        }

        /**
         * An item with a missing or blank file name is removed at once; otherwise removal waits
         * for yes in a confirmation popup, and no leaves the list unchanged.
         */
        public void onRemoveAction(ActionEvent event)
        {
            if ((getFileName() == null) || (getFileName().trim().length() == 0))
            {
                m_copyDirs.remove(this);
                return;
            }
            YESNOPopup.createInstance("Remove item", "Do you really want to remove the item: \"" + getFileName()
                    + "\" ?", new YESNOPopup.IYesNoListener()
            {

                @Override
                public void reactOnYes()
                {
                    m_copyDirs.remove(ListItem.this);
                }

                @Override
                public void reactOnNo()
                {
                }
            });
        }

    }

    String m_projectName;

    SimpleXMLElement m_projectXml;

    List<ListItem> m_copyDirs = new ArrayList<ListItem>();

    public ConfigDirectoriesUI(IWorkpageDispatcher workpageDispatcher)
    {
        super(workpageDispatcher);
    }

    @Override
    public String getPageName()
    {
        return "/editor/configdirectories.jsp";
    }

    @Override
    public String getRootExpressionUsedInPage()
    {
        return "#{t.ConfigDirectoriesUI}";
    }

    public void prepare(String projectName, IListener listener)
    {
        m_projectName = projectName;
        m_listener = listener;
        loadFromFile();
    }

    /**
     * Binds the project XML's own top-level value map, so edits go into the XML saved later;
     * prepare must have run.
     */
    public Map<String, String> getDirs()
    {
        return m_projectXml.getValueMap();
    }

    public List<ListItem> getCopyDirs()
    {
        return m_copyDirs;
    }

    /**
     * The new element starts with a placeholder "fromdir" value and lives only in the list until
     * saved.
     */
    public void onCreateCopyDirAction(ActionEvent event)
    {
        SimpleXMLElement xmle = new SimpleXMLElement("deploycopyinfo");
        xmle.setValue("fromdir", "${project}/<someSubDirectory>");
        ListItem li = new ListItem(xmle);
        m_copyDirs.add(li);
    }

    public void onCancelAction(ActionEvent event)
    {
        if (m_listener != null)
        {
            m_listener.reactOnCancel();
        }
    }

    /**
     * Writes first and notifies afterwards, so the listener runs after the file has been saved.
     */
    public void onSaveAction(ActionEvent event)
    {
        saveToFile();
        if (m_listener != null)
        {
            m_listener.reactOnSave();
        }
    }

    private void loadFromFile()
    {
        m_projectXml = Logic.readProjectConfigXml(m_projectName);
        for (SimpleXMLElement xmle : m_projectXml.getSubElements("deploycopyinfo"))
        {
            m_copyDirs.add(new ListItem(xmle));
        }
    }

    /**
     * Removing first means deleted items disappear from the XML and kept ones are not duplicated.
     * setName forces the expected tag, and every entry gets the same "todir".
     */
    private void saveToFile()
    {
        m_projectXml.removeAllSubElements("deploycopyinfo");
        for (ListItem li : m_copyDirs)
        {
            SimpleXMLElement xmle = li.i_xmle;
            xmle.setName("deploycopyinfo");
            xmle.setValue("todir", "${projectdeploy}");
            m_projectXml.addSubElement(xmle);
        }

        Logic.saveProjectConfigXml(m_projectName, m_projectXml);
    }

    /**
     * Extension check after toLowerCaseId: names ending in .zip, .war, .jar or .ear count as
     * archives, and any other name counts as a directory.
     */
    private boolean checkIfZipFile(String fileName)
    {
        fileName = ValueManager.toLowerCaseId(fileName);
        if (fileName.endsWith(".zip"))
            return true;
        if (fileName.endsWith(".war"))
            return true;
        if (fileName.endsWith(".jar"))
            return true;
        if (fileName.endsWith(".ear"))
            return true;
        return false;
    }
}
