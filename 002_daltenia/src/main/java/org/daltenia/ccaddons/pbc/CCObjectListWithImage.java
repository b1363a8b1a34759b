/*
 * Shows a list of items handed in by the caller, each with an image, a text, a comment and an
 * object of the caller's. openAsModalPopup prepares a new bean, opens it as a modal popup of the
 * caller, and returns both the popup and the bean so that the caller can keep working with them.
 */
package org.daltenia.ccaddons.pbc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.defaultscreens.ModalPopup;
import org.daltenia.jsfserver.elements.util.DefaultModalPopupListener;
import org.daltenia.jsfserver.pagebean.IPageBean;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

/**
 * List of objects, each shown with an image, a text and a comment.
 */
@CCGenClass(expressionBase = "#{d.CCObjectListWithImage}")
public class CCObjectListWithImage
    extends PageBeanComponent
    implements Serializable
{
    /**
     * Display values for one row together with the caller's own object for that row.
     */
    public static class ListItemData
        implements Serializable
    {
        String i_image;

        String i_text;

        String i_comment;

        /**
         * The caller's object for the row; it can be set only through the constructor.
         */
        Object i_object;

        public ListItemData(String image, String text, String comment, Object object)
        {
            i_image = image;
            i_text = text;
            i_comment = comment;
            i_object = object;
        }

        public String getImage()
        {
            return i_image;
        }

        public String getText()
        {
            return i_text;
        }

        public String getComment()
        {
            return i_comment;
        }
    }

    /**
     * Lets the caller reach both the opened popup and its bean after opening.
     */
    public static class ModalPopupReturn
    {
        ModalPopup i_popup;

        CCObjectListWithImage i_bean;

        ModalPopupReturn(ModalPopup popup, CCObjectListWithImage bean)
        {
            i_popup = popup;
            i_bean = bean;
        }

        public ModalPopup getPopup()
        {
            return i_popup;
        }

        public CCObjectListWithImage getBean()
        {
            return i_bean;
        }
    }

    /**
     * Starts empty, so the page can render before prepare.
     */
    List<ListItemData> m_items = new ArrayList<ListItemData>();

    String m_itemPaneBackgroundColor;

    public String getRootExpressionUsedInPage()
    {
        return "#{d.CCObjectListWithImage}";
    }

    public static ModalPopupReturn openAsModalPopup(IPageBean caller, String title, int width, int height, List<ListItemData> items)
    {
        CCObjectListWithImage bean = new CCObjectListWithImage();
        // Prepared before the popup opens, so the first render already shows the items.
        bean.prepare(items);
        ModalPopup popup = caller.openModalPopup(bean, title, width, height, new DefaultModalPopupListener(caller, bean));
        return new ModalPopupReturn(popup, bean);
    }

    public void prepare(List<ListItemData> items)
    {
        // Copies the list, so later changes to the caller's list do not change the shown rows; the
        // item objects themselves are shared.
        m_items = new ArrayList<ListItemData>(items);
    }

    public List<ListItemData> getItems()
    {
        // Returns the bean's own copy; changes through it are what the page shows.
        return m_items;
    }

    public String getItemPaneBackgroundColor()
    {
        return m_itemPaneBackgroundColor;
    }

    public void setItemPaneBackgroundColor(String itemPaneBackgroundColor)
    {
        m_itemPaneBackgroundColor = itemPaneBackgroundColor;
    }
}
