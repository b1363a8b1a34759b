/*
 * Keeps one comment per key in a shared properties file. prepare reads the file and shows the
 * comment for the key, onEditAction copies it into the edit text, and onSaveAction reads the file
 * again, changes only this key and writes the whole file back. Each read and write opens the file
 * anew, so prepare must set the file name and key first.
 */
package org.daltenia.ccaddons.pbc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

/**
 * Attaches a comment to a key. The comments of all keys are kept in one properties file (UTF-8);
 * the comment is shown, and edited after a click on the edit icon.
 */
@CCGenClass(expressionBase = "#{d.CCCommentAttacher}")
public class CCCommentAttacher
    extends PageBeanComponent
    implements Serializable
{
    public interface IListener
    {
    }

    private IListener m_listener;

    String m_fileName;

    String m_key;

    String m_comment;

    String m_editText;

    /**
     * True while the edit field is shown instead of the comment.
     */
    boolean m_editMode = false;

    String m_editIconImage;

    public String getRootExpressionUsedInPage()
    {
        return "#{d.CCCommentAttacher}";
    }

    public void prepare(String fileName, String key, IListener listener)
    {
        m_fileName = fileName;
        m_key = key;
        m_listener = listener;
        // Drops any edit still open for an earlier key.
        m_editMode = false;
        // Null when the key has no comment or the file does not exist.
        m_comment = readComments().getProperty(key);
    }

    public String getComment()
    {
        return m_comment;
    }

    public String getEditIconImage()
    {
        return m_editIconImage;
    }

    public void setEditIconImage(String editIconImage)
    {
        m_editIconImage = editIconImage;
    }

    public boolean getEditMode()
    {
        return m_editMode;
    }

    public String getEditText()
    {
        return m_editText;
    }

    public void setEditText(String editText)
    {
        m_editText = editText;
    }

    public void onEditAction(ActionEvent event)
    {
        // Starts from the current comment, so cancelling leaves the shown comment unchanged.
        m_editText = m_comment;
        m_editMode = true;
    }

    public void onCancelAction(ActionEvent event)
    {
        m_editMode = false;
    }

    /**
     * Writes the edited text for the key; an empty text removes the key's comment. The comments
     * of other keys in the file are kept.
     */
    public void onSaveAction(ActionEvent event)
    {
        // The file is read again right before writing, so comments for other keys stored since
        // prepare are kept.
        Properties comments = readComments();
        // Blank-only text counts as empty, so "   " removes the comment; any other text is stored
        // untrimmed.
        if (m_editText == null || m_editText.trim().length() == 0)
        {
            comments.remove(m_key);
            m_comment = null;
        }
        else
        {
            comments.setProperty(m_key, m_editText);
            m_comment = m_editText;
        }
        File file = new File(m_fileName);
        // A bare file name has no parent folder, so there is nothing to create.
        if (file.getParentFile() != null)
        {
            file.getParentFile().mkdirs();
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))
        {
            // Rewrites the whole file; Properties.store also writes a date comment line and does
            // not keep the key order.
            comments.store(w, null);
        }
        catch (Throwable t)
        {
            throw new Error("Problem writing comments: " + m_fileName, t);
        }
        // Reached only when the write succeeded; on failure the edit field stays open.
        m_editMode = false;
    }

    private Properties readComments()
    {
        Properties result = new Properties();
        // A missing file or file name gives an empty set, so the first save creates the file.
        if (m_fileName == null || !new File(m_fileName).exists())
        {
            return result;
        }
        try (Reader r = new InputStreamReader(new FileInputStream(m_fileName), StandardCharsets.UTF_8))
        {
            result.load(r);
        }
        catch (Throwable t)
        {
            throw new Error("Problem reading comments: " + m_fileName, t);
        }
        return result;
    }
}
