/*
 * Contract for a charting area action: an action handler plus an enabled flag.
 */
package org.daltenia.ccaddons.diagram.pbc;

import javax.faces.event.ActionEvent;

public interface IChartingAreaAction
    {
     void onAction (ActionEvent event);
     
     boolean isEnabled();
    
    }
