/*
 * Holds one text file for editing, plus optional template content for reference. prepare resets
 * the state, reads the file from the file system and reads the template either from the file
 * system or through the class loader. onSave checks the content, then creates the parent
 * directory, writes the file, reports success and runs the close callback. A failed check shows an
 * alert and writes nothing.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;

import javax.faces.event.ActionEvent;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.util.parse.SAXParserCreator;
import org.daltenia.util.file.ClassloaderReader;
import org.daltenia.util.file.FileManager;
import org.daltenia.util.log.CLog;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class FileEditor implements Serializable
{
    String m_fileName;

    String m_fileNameTemplate;

    String m_content;

    String m_contentTemplate;

    /**
     * Run only after the file has been written; prepare must supply it before onSave.
     */
    Runnable m_closeCommandSave;

    /**
     * Handler with no overrides, passed to the parser in checkIfContentIsValid.
     */
    public class MyParser extends DefaultHandler {

    }

    public void setContent(String value)
    {
        m_content = value;
    }

    public String getContent()
    {
        return m_content;
    }

    public void setcontentTemplate(String value)
    {
        m_contentTemplate = value;
    }

    public String getcontentTemplate()
    {
        return m_contentTemplate;
    }

    public String getFileName()
    {
        return m_fileName;
    }

    public void prepare(String fileName, String fileNameTemplate, boolean readViaFileSystem, Runnable closeCommandSave)
    {
        // Both contents are reset first so nothing from a previously prepared file survives.
        m_content = null;
        m_contentTemplate = null;
        m_fileName = fileName;
        m_fileNameTemplate = fileNameTemplate;
        // The edited file is always read from the file system; readViaFileSystem affects only the
        // template.
        m_content = FileManager.readUTF8File(m_fileName, false);
        if (m_fileNameTemplate != null)
        {
            if ( readViaFileSystem )
                m_contentTemplate = FileManager.readUTF8File(m_fileNameTemplate, false);
            else
                m_contentTemplate = new ClassloaderReader().readUTF8File(m_fileNameTemplate, false);
        }
        m_closeCommandSave = closeCommandSave;
    }

    public void onSave(ActionEvent event)
    {
        // Null content becomes empty, which then fails the blank check and shows an alert.
        if (m_content == null)
            m_content = "";
        boolean valid = checkIfContentIsValid();
        if (!valid)
        {
            return;
        }
        try
        {
            // Creates missing parent directories before writing.
            FileManager.ensureDirectoryForFileExists(m_fileName);
            FileManager.writeUTF8File(m_fileName, m_content, true);
            Statusbar.outputSuccess("Saved file: " + m_fileName);
            m_closeCommandSave.run();
        }
        catch (Throwable t)
        {
            CLog.L.log(CLog.LL_ERR, "Could not save file: " + m_fileName, t);
            Statusbar.outputAlert("Could not write file: " + m_fileName);
        }
    }

    private boolean checkIfContentIsValid()
    {
        try
        {
            // Whitespace-only content counts as empty.
            if (m_content.trim().length() == 0)
                throw new Exception("No content defined! Please define some content.");
            // XML validation is not applicable for json, sql and properties files
            if ( m_fileNameTemplate != null && m_fileNameTemplate.contains(".json"))
                return true;
            if ( m_fileNameTemplate != null && m_fileNameTemplate.contains(".sql"))
                return true;
            if ( m_fileNameTemplate != null && m_fileNameTemplate.contains(".properties"))
                return true;
            // MyParser has no callbacks, so this checks only that the content is well-formed XML.
            // Without a template name the content is checked as XML.
            SAXParser saxParser = SAXParserCreator.createSAXParser();
            InputSource is = new InputSource(new StringReader(m_content));
            saxParser.parse(is, new MyParser());
            return true;
        }
        catch (Throwable t)
        {
            // Every failure, including blank content, is shown with this prefix and the
            // exception's toString, which includes its class name.
            Statusbar.outputAlert("XML Validation failed: " + t.toString());
            return false;
        }
    }
}
