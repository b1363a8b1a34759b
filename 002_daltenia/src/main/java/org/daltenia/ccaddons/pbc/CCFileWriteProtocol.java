/*
 * Builds one grid row per item of a FileWriteProtocol in prepare and remembers the row the user
 * selects. Each row reads file name, success and problem from its item, and getSelectedContent
 * turns the selected item's bytes into text. openAsPopup prepares a new bean and opens it in one
 * call.
 */
package org.daltenia.ccaddons.pbc;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.daltenia.ccaddons.pbc.util.filewriteprotocol.FileWriteProtocol;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.elements.util.DefaultModalPopupListener;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

/**
 * Shows a file write protocol: one row per file with its outcome; the selected row's content is
 * shown as text.
 */
@CCGenClass(expressionBase = "#{d.CCFileWriteProtocol}")
public class CCFileWriteProtocol
    extends PageBeanComponent
    implements Serializable
{
    public interface IListener
    {
    }

    /**
     * An inner class rather than a static one, so that row selection can set m_selectedItem on the
     * enclosing bean.
     */
    public class GridItem
        extends FIXGRIDItem
        implements Serializable
    {
        FileWriteProtocol.Item i_item;

        GridItem(FileWriteProtocol.Item item)
        {
            i_item = item;
        }

        public String getFileName()
        {
            return i_item.getRelativeFileName();
        }

        public boolean getSuccess()
        {
            return i_item.isSuccess();
        }

        public String getProblem()
        {
            return i_item.getProblem();
        }

        @Override
        public void onRowSelect()
        {
            // Replaces any earlier selection, so getSelectedContent follows the row clicked last.
            m_selectedItem = this;
        }
    }

    private IListener m_listener;

    FileWriteProtocol m_protocol;

    FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding<GridItem>();

    GridItem m_selectedItem;

    public String getRootExpressionUsedInPage()
    {
        return "#{d.CCFileWriteProtocol}";
    }

    public static ModalPopup openAsPopup(IPageBean caller, FileWriteProtocol protocol, int width, int height)
    {
        CCFileWriteProtocol bean = new CCFileWriteProtocol();
        // Prepared without a listener.
        bean.prepare(protocol, null);
        return caller.openModalPopup(bean, "File write protocol", width, height, new DefaultModalPopupListener(caller, bean));
    }

    public void prepare(FileWriteProtocol protocol, IListener listener)
    {
        m_protocol = protocol;
        m_listener = listener;
        // Reset together with the rows, because an old selection belongs to the previous protocol.
        m_selectedItem = null;
        // Rows are rebuilt in the protocol's item order; calling prepare again replaces them.
        m_grid.getItems().clear();
        for (FileWriteProtocol.Item item : protocol.getItems())
        {
            m_grid.getItems().add(new GridItem(item));
        }
    }

    public FIXGRIDListBinding<GridItem> getGrid()
    {
        return m_grid;
    }

    public String getRootDirectory()
    {
        // Null before prepare.
        return m_protocol == null ? null : m_protocol.getRootDirectory();
    }

    /**
     * Content of the selected file as UTF-8 text, null without selection.
     */
    public String getSelectedContent()
    {
        // Also null when the selected item carries no content.
        if (m_selectedItem == null || m_selectedItem.i_item.getContent() == null)
        {
            return null;
        }
        // The bytes are decoded as UTF-8 whatever encoding the file uses.
        return new String(m_selectedItem.i_item.getContent(), StandardCharsets.UTF_8);
    }
}
