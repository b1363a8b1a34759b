package org.daltenia.ccaddons.diagram.pbc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.IChartingAreaUI;
import org.daltenia.ccaddons.diagram.IContainedPageBean;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

/**
 * Base of the page beans a shape type shows inside its shapes (classNameContainedPageBean). It
 * keeps the charting area and the shape; the shape keeps its own size and text, and the bean shows
 * its actions next to the shape when the shape is selected or created. Subclasses override what
 * they change.
 */
@CCGenClass(expressionBase = "#{d.ShapePageBeanUI}")
public class ShapePageBeanUI extends PageBeanComponent implements IContainedPageBean, Serializable
{
    protected IChartingAreaUI    m_chartingAreaUI;

    protected ChartShapeInstance m_shapeInstance;

    protected boolean            m_editable = true;

    public String getRootExpressionUsedInPage()
    {
        return "#{d.ShapePageBeanUI}";
    }

    @Override
    public void prepare(IChartingAreaUI chartingAreaUI, ChartShapeInstance shapeInstance)
    {
        m_chartingAreaUI = chartingAreaUI;
        m_shapeInstance = shapeInstance;
    }

    /**
     * Shows the components of getActions() around the shape.
     */
    public void showActions()
    {
        m_chartingAreaUI.showAdditionalComponents(m_shapeInstance, getActions());
    }

    /**
     * The components shown by showActions; none here.
     */
    protected List<IChartingAreaUI.AdditionalComponentInfo> getActions()
    {
        return new ArrayList<IChartingAreaUI.AdditionalComponentInfo>();
    }

    @Override
    public void writeApplicationData(ChartShapeInstance shapeInstance)
    {
    }

    @Override
    public void onExecuteAction(ActionEvent event)
    {
    }

    @Override
    public int getActualHeight(int height)
    {
        return height;
    }

    @Override
    public int getActualWidth(int width)
    {
        return width;
    }

    @Override
    public void reactOnShapePositionSizeChanged(int x, int y, int width, int height)
    {
    }

    @Override
    public void setEditable(boolean editable)
    {
        m_editable = editable;
    }

    @Override
    public List<String> getBoundedShapeIds()
    {
        return new ArrayList<String>();
    }
}
