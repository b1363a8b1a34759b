/*
 * Reads the .md files directly inside one directory into grid rows sorted by name. Executing a row
 * reads that file and opens a CCMarkDownEditor with its text in an 800 by 600 modal popup. Save
 * goes through closeEditor, which writes the file and closes the popup. Cancel, or closing the
 * popup, drops the edits. Subclasses can change the drag content and what happens on save.
 */
package org.daltenia.ccaddons.pbc.markdown;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

/**
 * Lists the markdown files (*.md) of a directory, not those of its sub directories. Each file can be dragged
 * and, on execute, is edited in a popup; closing the editor with save writes the file.
 */
@CCGenClass(expressionBase = "#{d.CCMarkDownDirectory}")
public class CCMarkDownDirectory
    extends PageBeanComponent
    implements Serializable
{
    public class FileInfo
        extends FIXGRIDItem
        implements Serializable
    {
        File i_file;

        /**
         * Only the plain file name, used as the popup title and as the default drag content.
         */
        String i_relFileName;

        FileInfo(File file, String relFileName)
        {
            i_file = file;
            i_relFileName = relFileName;
        }

        /**
         * Name of the file in the directory, e.g. "intro.md".
         */
        public String getRelFileName()
        {
            return i_relFileName;
        }

        public String getDragsend()
        {
            return createDragsendForItem(this);
        }

        @Override
        public void onRowExecute()
        {
            openEditor(this);
        }
    }

    String m_directory;

    FIXGRIDListBinding<FileInfo> m_grid = new FIXGRIDListBinding<FileInfo>();

    public String getRootExpressionUsedInPage()
    {
        return "#{d.CCMarkDownDirectory}";
    }

    /**
     * Null clears the list.
     */
    public void setDirectory(String directory)
    {
        m_directory = directory;
        // Rows are rebuilt on each call, so files added later show up only after the directory is
        // set again.
        m_grid.getItems().clear();
        if (directory != null)
        {
            List<FileInfo> fileInfos = new ArrayList<FileInfo>();
            readFiles(new File(directory), fileInfos);
            // String.compareTo orders by character code, so upper case comes first: "B.md" sorts
            // before "a.md".
            fileInfos.sort((a, b) -> a.i_relFileName.compareTo(b.i_relFileName));
            m_grid.getItems().addAll(fileInfos);
        }
    }

    public String getDirectory()
    {
        return m_directory;
    }

    public FIXGRIDListBinding<FileInfo> getGrid()
    {
        return m_grid;
    }

    /**
     * Drag content of a file row; by default its relative file name.
     */
    protected String createDragsendForItem(FileInfo fileInfo)
    {
        return fileInfo.getRelFileName();
    }

    /**
     * Called when the editor is closed with save: writes the text (UTF-8) and closes the editor's
     * popup.
     */
    protected void closeEditor(IPageBean editor, String textInEditor, String fileName)
    {
        try
        {
            // If writing fails, the Error is thrown before closePopup, so closePopup is not
            // reached.
            Files.write(new File(fileName).toPath(), textInEditor.getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            throw new Error("Problem writing file: " + fileName, e);
        }
        closePopup(editor);
    }

    private void openEditor(FileInfo fileInfo)
    {
        // The absolute path is fixed at this point, so the save writes to the file that was
        // opened.
        final String fileName = fileInfo.i_file.getAbsolutePath();
        String text;
        try
        {
            // The file is read on each execute, so the editor shows the current content rather
            // than the content at listing time.
            text = new String(Files.readAllBytes(fileInfo.i_file.toPath()), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new Error("Problem reading file: " + fileName, e);
        }
        final CCMarkDownEditor editor = new CCMarkDownEditor();
        editor.prepare(text, new CCMarkDownEditor.IListener()
        {
            public void reactOnSave(String textInEditor)
            {
                closeEditor(editor, textInEditor, fileName);
            }

            public void reactOnCancel()
            {
                closePopup(editor);
            }
        });
        ModalPopup popup = openModalPopup(editor, fileInfo.getRelFileName(), 800, 600, new ModalPopup.IModalPopupListener()
        {
            public void reactOnPopupClosedByUser()
            {
                // Closing the popup counts as cancel: the editor text is dropped without writing.
                closePopup(editor);
            }
        });
        popup.setLeftTopReferenceCentered();
    }

    private void readFiles(File directory, List<FileInfo> result)
    {
        // listFiles gives null when the path is not a directory or cannot be read, which yields an
        // empty list instead of an error.
        File[] subs = directory.listFiles();
        if (subs == null)
        {
            return;
        }
        for (File sub : subs)
        {
            // The suffix check ignores case, so "NOTES.MD" is listed. Sub directories are not
            // entered.
            if (sub.isFile() && sub.getName().toLowerCase().endsWith(".md"))
            {
                result.add(new FileInfo(sub, sub.getName()));
            }
        }
    }
}
