/*
 * Turns a PaletteInfo into category items whose images are split into rows of getImagesPerRow()
 * images, a count that subclasses fix. prepare builds the items once from the current infos. Each
 * ImageItem forwards a click to the listener, but only for enabled images.
 */
package org.daltenia.ccaddons.pbc.imagepalette;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.pbc.imagepalette.logic.CategoryInfo;
import org.daltenia.ccaddons.pbc.imagepalette.logic.ImageInfo;
import org.daltenia.ccaddons.pbc.imagepalette.logic.PaletteInfo;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

/**
 * Common part of the image palettes: the categories of a PaletteInfo, each laid out in rows of
 * getImagesPerRow() images. Images can be dragged (their dragsend); a click on an enabled image
 * is passed to the listener.
 */
public abstract class CCImagePaletteBase
    extends PageBeanComponent
    implements Serializable
{
    public interface IListener
    {
        public void reactOnImageSelection(ImageInfo imageInfo);
    }

    public class ImageItem
        implements Serializable
    {
        ImageInfo i_imageInfo;

        ImageItem(ImageInfo imageInfo)
        {
            i_imageInfo = imageInfo;
        }

        public ImageInfo getImageInfo()
        {
            return i_imageInfo;
        }

        /**
         * m_listener is read at click time, so the listener from the latest prepare is called. A
         * disabled image or a missing listener makes the click do nothing.
         */
        public void onImageAction(ActionEvent event)
        {
            if (i_imageInfo.getEnabled() && m_listener != null)
            {
                m_listener.reactOnImageSelection(i_imageInfo);
            }
        }
    }

    public class CategoryItem
        implements Serializable
    {
        CategoryInfo i_categoryInfo;

        List<List<ImageItem>> i_rows = new ArrayList<List<ImageItem>>();

        CategoryItem(CategoryInfo categoryInfo)
        {
            i_categoryInfo = categoryInfo;
            for (ImageInfo imageInfo : categoryInfo.getImageInfos())
            {
                // A new row starts when no row exists yet or the last one is full. For example,
                // with four per row, ten images give rows of 4, 4 and 2, and a category without
                // images gives no rows.
                if (i_rows.isEmpty() || i_rows.get(i_rows.size() - 1).size() >= getImagesPerRow())
                {
                    i_rows.add(new ArrayList<ImageItem>());
                }
                i_rows.get(i_rows.size() - 1).add(new ImageItem(imageInfo));
            }
        }

        public String getText()
        {
            return i_categoryInfo.getText();
        }

        public List<List<ImageItem>> getRows()
        {
            return i_rows;
        }
    }

    private IListener m_listener;

    List<CategoryItem> m_categoryItems = new ArrayList<CategoryItem>();

    /**
     * Drops the earlier categories. Later changes to the PaletteInfo lists do not show until
     * prepare runs again, because the rows are built here.
     */
    public void prepare(PaletteInfo paletteInfo, IListener listener)
    {
        m_listener = listener;
        m_categoryItems.clear();
        for (CategoryInfo categoryInfo : paletteInfo.getCategories())
        {
            m_categoryItems.add(new CategoryItem(categoryInfo));
        }
    }

    public List<CategoryItem> getCategoryItems()
    {
        return m_categoryItems;
    }

    /**
     * Called while each category is laid out, from the CategoryItem constructor.
     */
    protected abstract int getImagesPerRow();
}
