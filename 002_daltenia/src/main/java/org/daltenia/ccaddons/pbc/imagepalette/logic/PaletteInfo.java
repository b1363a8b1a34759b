package org.daltenia.ccaddons.pbc.imagepalette.logic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Content of an image palette: its categories in order.
 */
public class PaletteInfo
    implements Serializable
{
    List<CategoryInfo> m_categories = new ArrayList<CategoryInfo>();

    public List<CategoryInfo> getCategories()
    {
        return m_categories;
    }
}
