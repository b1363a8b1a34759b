/*
 * Grid settings for a chart, marshalled by JAXB: whether the grid is shown, its color and spacing,
 * and an on/off flag with its own spacing for adjusting on the grid.
 */
package org.daltenia.ccaddons.diagram;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ChartConfiguration
{
    /**
     * Defaults are a shown grid in a #RRGGBB color with spacing 5, and adjusting on with spacing
     * 5.
     */
    boolean             m_showGrid       = true;
    String              m_gridColor      = "#FBFBFB";
    int                 m_gridSpacing    = 5;

    boolean             m_adjustOnGrid   = true;
    int                 m_adjustSpacing  = 5;

    public ChartConfiguration()
    {
    }

    /**
     * Copies only showGrid, adjustOnGrid and gridSpacing; grid color and adjust spacing keep their
     * field defaults, not the source's values.
     */
    public ChartConfiguration(ChartConfiguration config)
    {
        m_showGrid = config.m_showGrid;
        m_adjustOnGrid = config.m_adjustOnGrid;
        m_gridSpacing = config.m_gridSpacing;
    }

    public boolean isShowGrid()
    {
        return m_showGrid;
    }
    public void setShowGrid(boolean showGrid)
    {
        this.m_showGrid = showGrid;
    }
    public int getGridSpacing()
    {
        return m_gridSpacing;
    }
    public void setGridSpacing(int gridSpacing)
    {
        this.m_gridSpacing = gridSpacing;
    }
    public void setGridColor(String gridColor)
    {
        this.m_gridColor = gridColor;
    }
    public String getGridColor()
    {
        return m_gridColor;
    }
    public boolean isAdjustOnGrid()
    {
        return m_adjustOnGrid;
    }
    public void setAdjustOnGrid(boolean adjustOnGrid)
    {
        this.m_adjustOnGrid = adjustOnGrid;
    }

    public int getAdjustSpacing()
    {
        return m_adjustSpacing;
    }

    public void setAdjustSpacing(int adjustSpacing)
    {
        this.m_adjustSpacing = adjustSpacing;
    }




}
