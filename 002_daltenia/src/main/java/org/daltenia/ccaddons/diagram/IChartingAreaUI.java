package org.daltenia.ccaddons.diagram;

import java.util.List;

import org.daltenia.jsfserver.pagebean.IPageBean;

/**
 * What a shape's contained page bean may ask of the charting area that shows it.
 */
public interface IChartingAreaUI
{
    /**
     * Shows page beans around the shape; an empty list removes the ones shown before.
     */
    void showAdditionalComponents(ChartShapeInstance shape, List<AdditionalComponentInfo> components);

    /**
     * A page bean placed relative to a shape: the anchor names the shape's corner or side, left
     * and top are the offset from there.
     */
    public static class AdditionalComponentInfo
    {
        IPageBean      m_pageBean;

        ENUMTextAnchor m_anchor;

        int            m_left;

        int            m_top;

        int            m_width;

        int            m_height;

        int            m_zindex;

        public AdditionalComponentInfo(IPageBean pageBean, ENUMTextAnchor anchor, int left, int top, int width, int height, int zindex)
        {
            m_pageBean = pageBean;
            m_anchor = anchor;
            m_left = left;
            m_top = top;
            m_width = width;
            m_height = height;
            m_zindex = zindex;
        }

        public IPageBean getPageBean()
        {
            return m_pageBean;
        }

        public ENUMTextAnchor getAnchor()
        {
            return m_anchor;
        }

        public int getLeft()
        {
            return m_left;
        }

        public int getTop()
        {
            return m_top;
        }

        public int getWidth()
        {
            return m_width;
        }

        public int getHeight()
        {
            return m_height;
        }

        public int getZindex()
        {
            return m_zindex;
        }
    }
}
