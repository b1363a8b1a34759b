package org.daltenia.ccaddons.diagram;

import org.daltenia.ccaddons.diagram.pbc.ChartingAreaUI;
import org.daltenia.jsfserver.elements.events.BaseActionEventDrop;

/**
 * Listener for drop actions on a shape instance. getDropReceive returns the
 * drop receive value, onAction handles a drop on the shape.
 */
public interface IShapeDropListener {

    public String getDropReceive();

    /**
     * Receives the charting area and the shape instance the drop landed on.
     */
    public void onAction(BaseActionEventDrop event, ChartingAreaUI chartingAreaUI, ChartShapeInstance shapeInstance);
}
