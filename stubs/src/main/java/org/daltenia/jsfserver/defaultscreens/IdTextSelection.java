// Stand-in for the UI framework's id/text value help: a page bean listing id/text lines in a modal popup; picking a selectable line (onSelect) closes it and passes the id to the callback.
package org.daltenia.jsfserver.defaultscreens;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.daltenia.jsfserver.pagebean.PageBean;

public class IdTextSelection extends PageBean
{
    public static class IdTextLine implements Serializable
    {
        String m_id;
        String m_text;
        boolean m_selectable = true;

        IdTextLine(String id, String text)
        {
            m_id = id;
            m_text = text;
        }

        public String getId() { return m_id; }
        public String getText() { return m_text; }

        public boolean getSelectable() { return m_selectable; }
        public void setSelectable(boolean value) { m_selectable = value; }
    }

    String m_explanation;
    List<IdTextLine> m_lines = new ArrayList<IdTextLine>();
    ISetId m_callBack;
    boolean m_renderIdColumn = true;
    boolean m_renderFilterText;
    boolean m_suppressHeadline;
    ModalPopup m_modalPopup = ModalPopup.createInstance();

    public static IdTextSelection createInstance()
    {
        return createInstanceWithExplanation(null);
    }

    public static IdTextSelection createInstanceWithExplanation(String explanation)
    {
        IdTextSelection result = new IdTextSelection();
        result.m_explanation = explanation;
        result.m_modalPopup.open(result, explanation, 0, 0, (ModalPopup.IModalPopupListener) null);
        return result;
    }

    public IdTextLine addLine(String id, String text)
    {
        IdTextLine result = new IdTextLine(id, text);
        m_lines.add(result);
        return result;
    }

    public void sortItemsById()
    {
        m_lines.sort(Comparator.comparing(IdTextLine::getId));
    }

    public List<IdTextLine> getLines() { return m_lines; }

    public void setCallBack(ISetId value) { m_callBack = value; }

    public void setRenderIdColumn(boolean value) { m_renderIdColumn = value; }
    public void setRenderFilterText(boolean value) { m_renderFilterText = value; }
    public void setSuppressHeadline(boolean value) { m_suppressHeadline = value; }

    /**
     * The user's pick of a line; lines that are not selectable are ignored.
     */
    public void onSelect(IdTextLine line)
    {
        if (!line.getSelectable())
            return;
        m_modalPopup.close();
        if (m_callBack != null)
            m_callBack.setId(line.getId());
    }
}
