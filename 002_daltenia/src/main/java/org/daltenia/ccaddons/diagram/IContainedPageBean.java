/*
 * Declares what a page bean hosted inside a chart shape instance must provide: preparation with
 * the charting area and shape, writing data to the shape, action handling, sizing from one given
 * dimension, reacting to moves and resizes, and editability.
 */
package org.daltenia.ccaddons.diagram;

import java.util.List;

import javax.faces.event.ActionEvent;

import org.daltenia.jsfserver.pagebean.IPageBean;

public interface IContainedPageBean extends IPageBean {

    void prepare(IChartingAreaUI chartingAreaUI, ChartShapeInstance shapeInstance);

    void writeApplicationData(ChartShapeInstance shapeInstance);

    void onExecuteAction(ActionEvent event);

    int getActualHeight(int newWidth);

    int getActualWidth(int newHeight);

    void reactOnShapePositionSizeChanged(int x, int y, int width, int height);

    void setEditable(boolean editable);

    List<String> getBoundedShapeIds();

}
