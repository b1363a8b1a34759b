/*
 * Page bean component for editing a ChartConfiguration. prepare hands it the configuration and an
 * IListener, then refills the grid spacing choice list from SPACING_VALUES. The page binds to the
 * configuration through getChartConfiguration and to the choices through getGridSpacingVVs. The
 * page's property-change and close actions are passed on to the listener, and they do nothing
 * while no listener is set.
 */
package org.daltenia.ccaddons.diagram.pbc;

import javax.faces.event.ActionEvent;

import org.daltenia.ccaddons.diagram.ChartConfiguration;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

@CCGenClass (expressionBase="#{d.ChartConfigurationEditorUI}")
public class ChartConfigurationEditorUI

          extends PageBeanComponent
       {
	
	// Grid spacing choices, offered in this order. initGridSpacingVVs turns each into one entry
	// whose two strings are both its decimal text; for example 15 gives "15","15".
	private static final int[] SPACING_VALUES = new int[] { 2, 4, 5, 10, 15, 20, 25, 50, 100};
    
    //===================================================================================
    // Constructors
    //===================================================================================
    public ChartConfigurationEditorUI ()
    {
        
    }
    
    //===================================================================================
    // Listener
    //===================================================================================
    static public interface IListener
    {
    	/**
    	 * Called by onPropertyChangeAction after the page reports a changed configuration
    	 * property.
    	 */
    	public void propertyChanged();
        
        /**
         * Called by onCloseAction when the page closes the editor.
         */
        public void reactOnClose ();
    }
    // Stays null until prepare runs, and prepare may set it to null; both action methods check it
    // before calling.
    private IListener m_listener;
    
    //===================================================================================
    // Members
    //===================================================================================
    ChartConfiguration m_configuration;
    // Created once with the component and refilled on every prepare, so the page can keep the same
    // binding object.
    ValidValuesBinding m_gridSpacingVVs = new ValidValuesBinding();
    
    //===================================================================================
    // prepare
    //===================================================================================
    public void prepare (
    	  ChartConfiguration chartConfiguration
        , IListener listener)
       {
        // Until this runs, getChartConfiguration returns null.
        m_listener = listener;
        m_configuration = chartConfiguration;
        // Rebuilt here so that each prepare call starts the spacing list from SPACING_VALUES.
        initGridSpacingVVs();
       }
    
    public String getRootExpressionUsedInPage ()
    {
       // Must match the expressionBase in the class annotation.
       return "#{d.ChartConfigurationEditorUI}";
    }

    //===================================================================================
    // getChartConfiguration
    //===================================================================================
	public ChartConfiguration getChartConfiguration() {
		return m_configuration;
	}
	
	//===================================================================================
    // getGridSpacingVVs
    //===================================================================================
	public ValidValuesBinding getGridSpacingVVs() {
		return m_gridSpacingVVs;
	}
	
	//===================================================================================
    // onPropertyChangeAction
    //===================================================================================
    public void onPropertyChangeAction (ActionEvent actionEvent)
    {
    	if (m_listener != null)
    		m_listener.propertyChanged();
    }
    
    //===================================================================================
    // onCloseAction
    //===================================================================================
    public void onCloseAction (ActionEvent actionEvent)
       {
        if (m_listener != null)
            m_listener.reactOnClose();
       }
    
    //===================================================================================
    // initGridSpacingVVs
    //===================================================================================
    private void initGridSpacingVVs() {
    	// Cleared first so that a second prepare does not add the values to the entries already
    	// present.
    	m_gridSpacingVVs.clear();
    	for (int i : SPACING_VALUES) {
    		m_gridSpacingVVs.addValidValue(String.valueOf(i), String.valueOf(i));
    	}
    }
	
}
