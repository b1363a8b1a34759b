/*
 * Keeps an editable list of strings as grid rows, one GridItem per value. prepare fills the rows
 * from an array, and the page edits each row's value through its getter and setter. onAddAction
 * and a row's onRemoveAction add and remove rows, and getStringList reads the values back in row
 * order. The two flags and the placeholder are page settings that only hold their values between
 * calls.
 */
package org.daltenia.ccaddons.pbc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.elements.impl.FIXGRIDItem;
import org.daltenia.jsfserver.elements.impl.FIXGRIDListBinding;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

/**
 * Editable list of strings: one field per row, rows can be added and removed.
 */
@CCGenClass(expressionBase = "#{d.CCStringList}")
public class CCStringList
    extends PageBeanComponent
    implements Serializable
{
    public interface IListener
    {
    }

    /**
     * One grid row whose value is edited in place, so getStringList sees edits without any copy
     * step.
     */
    public class GridItem
        extends FIXGRIDItem
        implements Serializable
    {
        String i_value;

        GridItem(String value)
        {
            i_value = value;
        }

        public String getValue()
        {
            return i_value;
        }

        public void setValue(String value)
        {
            i_value = value;
        }

        /**
         * Removes this row from the enclosing component's grid, wherever it sits in the list.
         */
        public void onRemoveAction(ActionEvent event)
        {
            m_grid.getItems().remove(this);
        }
    }

    private IListener m_listener;

    FIXGRIDListBinding<GridItem> m_grid = new FIXGRIDListBinding<GridItem>();

    boolean m_asPopupContent = true;

    boolean m_withDragDropInfoLine = true;

    String m_fieldPlaceHolder;

    public String getRootExpressionUsedInPage()
    {
        return "#{d.CCStringList}";
    }

    /**
     * Replaces all rows with one row per value, in array order. The rows of earlier calls are
     * dropped. values must not be null, because the loop reads its length.
     */
    public void prepare(String[] values, IListener listener)
    {
        m_listener = listener;
        m_grid.getItems().clear();
        for (String value : values)
        {
            m_grid.getItems().add(new GridItem(value));
        }
    }

    /**
     * The current values, in row order.
     */
    public List<String> getStringList()
    {
        // A fresh list is built on each call, so changing it does not change the rows. Rows that
        // were added but never filled give null entries.
        List<String> result = new ArrayList<String>();
        for (GridItem item : m_grid.getItems())
        {
            result.add(item.i_value);
        }
        return result;
    }

    public void onAddAction(ActionEvent event)
    {
        // New rows start with a null value, not an empty string.
        m_grid.getItems().add(new GridItem(null));
    }

    public FIXGRIDListBinding<GridItem> getGrid()
    {
        return m_grid;
    }

    public boolean getAsPopupContent()
    {
        return m_asPopupContent;
    }

    public void setAsPopupContent(boolean asPopupContent)
    {
        m_asPopupContent = asPopupContent;
    }

    public boolean getWithDragDropInfoLine()
    {
        return m_withDragDropInfoLine;
    }

    public void setWithDragDropInfoLine(boolean withDragDropInfoLine)
    {
        m_withDragDropInfoLine = withDragDropInfoLine;
    }

    public String getFieldPlaceHolder()
    {
        return m_fieldPlaceHolder;
    }

    public void setFieldPlaceHolder(String fieldPlaceHolder)
    {
        m_fieldPlaceHolder = fieldPlaceHolder;
    }
}
