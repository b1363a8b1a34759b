/*
 * Searches the files below a list of directories for a text and replaces it there. onSearchAction
 * walks each directory recursively and lists each text file with its number of non-overlapping
 * matches. onReplaceAction works only on the listed files: it reads each one again, replaces all
 * matches and then clears the list. A file is read as UTF-8 when it decodes as UTF-8 and as
 * ISO-8859-1 otherwise. It is written back in the charset its current bytes decode to.
 */
package org.daltenia.ccaddons.pbc.refactor;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.defaultscreens.Statusbar;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

/**
 * Refactoring of a text through all files below some directories: the search lists each text file
 * that contains the text with its number of occurrences, the replace action replaces the text in
 * all listed files.
 */
@CCGenClass(expressionBase = "#{d.CCRefactorTool}")
public class CCRefactorTool
    extends PageBeanComponent
    implements Serializable
{
    public interface IListener
    {
    }

    public class GridItem
        extends FIXGRIDItem
        implements Serializable
    {
        File i_file;

        /**
         * The count found at search time; replace does not use it and reads the file again.
         */
        int i_occurrences;

        GridItem(File file, int occurrences)
        {
            i_file = file;
            i_occurrences = occurrences;
        }

        public String getFileName()
        {
            return i_file.getAbsolutePath();
        }

        public int getOccurrences()
        {
            return i_occurrences;
        }
    }

    private IListener m_listener;

    List<String> m_directories = new ArrayList<String>();

    String m_searchText;

    String m_replaceText;

    FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding<GridItem>();

    public String getRootExpressionUsedInPage()
    {
        return "#{d.CCRefactorTool}";
    }

    public void prepare(List<String> directories, IListener listener)
    {
        // A copy, so later changes to the caller's list do not affect the search.
        m_directories = new ArrayList<String>(directories);
        m_listener = listener;
        m_grid.getItems().clear();
    }

    public List<String> getDirectories()
    {
        return m_directories;
    }

    public String getSearchText()
    {
        return m_searchText;
    }

    public void setSearchText(String searchText)
    {
        m_searchText = searchText;
    }

    public String getReplaceText()
    {
        return m_replaceText;
    }

    public void setReplaceText(String replaceText)
    {
        m_replaceText = replaceText;
    }

    public FIXGRIDListBinding<GridItem> getGrid()
    {
        return m_grid;
    }

    public void onSearchAction(ActionEvent event)
    {
        m_grid.getItems().clear();
        // The empty check matters because countOccurrences with an empty text would not advance
        // its index. The list is cleared first, so a rejected search leaves no old results.
        if (m_searchText == null || m_searchText.length() == 0)
        {
            Statusbar.outputAlert("Please define the text to search for.");
            return;
        }
        for (String directory : m_directories)
        {
            search(new File(directory));
        }
    }

    public void onReplaceAction(ActionEvent event)
    {
        if (m_searchText == null || m_searchText.length() == 0)
        {
            Statusbar.outputAlert("Please define the text to search for.");
            return;
        }
        String replaceText = m_replaceText == null ? "" : m_replaceText;
        int counter = 0;
        for (GridItem item : m_grid.getItems())
        {
            String content = readTextFile(item.i_file);
            // The file is read again, so changes made since the search are taken into account.
            // Files that no longer contain the text are left untouched and not counted.
            if (content != null && content.contains(m_searchText))
            {
                writeTextFile(item.i_file, content.replace(m_searchText, replaceText));
                counter++;
            }
        }
        // Clearing the list means a second replace does nothing until the next search.
        m_grid.getItems().clear();
        Statusbar.outputSuccess("Text was replaced in " + counter + " file(s).");
    }

    private void search(File file)
    {
        File[] subs = file.listFiles();
        if (subs == null)
        {
            return;
        }
        for (File sub : subs)
        {
            // Directories are searched recursively. Their entries are visited in the order
            // listFiles returns them, which is not fixed.
            if (sub.isDirectory())
            {
                search(sub);
                continue;
            }
            String content = readTextFile(sub);
            // A binary file gives null and counts as 0, so it is never listed.
            int occurrences = content == null ? 0 : countOccurrences(content, m_searchText);
            if (occurrences > 0)
            {
                m_grid.getItems().add(new GridItem(sub, occurrences));
            }
        }
    }

    private int countOccurrences(String content, String text)
    {
        int result = 0;
        // Each search restarts after the end of the last match, so matches do not overlap. For
        // example, "aa" in "aaa" is found at 0, the next search from index 2 finds nothing, and
        // the result is 1.
        for (int index = content.indexOf(text); index >= 0; index = content.indexOf(text, index + text.length()))
        {
            result++;
        }
        return result;
    }

    /**
     * Text of the file, null for a binary file (one with a zero byte). A file that is not valid UTF-8
     * is read, and written back by writeTextFile, as ISO-8859-1, so its other characters stay as they are.
     */
    private String readTextFile(File file)
    {
        try
        {
            byte[] bytes = Files.readAllBytes(file.toPath());
            for (byte b : bytes)
            {
                if (b == 0)
                {
                    return null;
                }
            }
            return new String(bytes, findCharset(bytes));
        }
        catch (IOException e)
        {
            throw new Error("Problem reading file: " + file.getAbsolutePath(), e);
        }
    }

    private Charset findCharset(byte[] bytes)
    {
        try
        {
            // The decoder reports malformed input instead of replacing it, so any invalid sequence
            // throws and selects ISO-8859-1, which maps each byte to one character.
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes));
            return StandardCharsets.UTF_8;
        }
        catch (CharacterCodingException e)
        {
            return StandardCharsets.ISO_8859_1;
        }
    }

    private void writeTextFile(File file, String content)
    {
        try
        {
            // The charset is chosen from the file's current bytes. In onReplaceAction those bytes
            // were just read, so this is the charset the content was read with.
            Files.write(file.toPath(), content.getBytes(findCharset(Files.readAllBytes(file.toPath()))));
        }
        catch (IOException e)
        {
            throw new Error("Problem writing file: " + file.getAbsolutePath(), e);
        }
    }
}
