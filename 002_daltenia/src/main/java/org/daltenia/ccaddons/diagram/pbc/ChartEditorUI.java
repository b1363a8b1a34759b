/*
 * Page bean component for a chart editor that places a library browser and a charting area on one
 * page. prepare connects both children to the same ShapeRepository, gives the Chart to the
 * charting area and installs an adapter that relays every charting-area event to the caller's
 * IListener, so the outer page receives shape, line and chart events through one interface. It
 * also sets the JSF view locale from the selected language and fills the language choice list. The
 * editable state is pushed to both children, but it is read back from the charting area only.
 */
package org.daltenia.ccaddons.diagram.pbc;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import javax.faces.context.FacesContext;

import org.daltenia.ccaddons.diagram.Chart;
import org.daltenia.ccaddons.diagram.ChartLineInstance;
import org.daltenia.ccaddons.diagram.ChartShapeInstance;
import org.daltenia.ccaddons.diagram.ShapeRepository;
import org.daltenia.ccaddons.diagram.test.TestLibraryProvider;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.jsfserver.elements.util.ValidValuesBinding;
import org.daltenia.jsfserver.pagebean.component.PageBeanComponent;

@CCGenClass (expressionBase="#{d.ChartEditorUI}")
public class ChartEditorUI

          extends PageBeanComponent
          implements Serializable
       {
    
    //===================================================================================
    // Constructors
    //===================================================================================
    public ChartEditorUI ()
    {
    	// The no-argument constructor prepares the editor with a repository from
    	// TestLibraryProvider, a new empty Chart and no listener, so events reach no one until
    	// prepare is called again with a listener. prepare uses FacesContext.getCurrentInstance(),
    	// so construction needs a current JSF request.
    	ShapeRepository sl = new ShapeRepository (TestLibraryProvider.createTestLibary());
    	Chart chart = new Chart ();
    	prepare(sl, chart, null);
    }
    
    //===================================================================================
    // Listener
    //===================================================================================
    static public interface IListener
    {
    	/**
    	 * Each callback has a same-named counterpart in ChartingAreaUI.IListener, and the adapter
    	 * built in prepare forwards it unchanged.
    	 */
    	public void reactOnShapeSelected(ChartShapeInstance shapeInstance);
    	public void reactOnShapeExecuted(ChartShapeInstance shapeInstance);
    	public void reactOnLineSelected(ChartLineInstance lineInstance);
    	public void reactOnLineCreated (ChartLineInstance lineInstance);
    	public void reactOnLineChanged(ChartLineInstance lineInstance);
    	public void reactOnLineRemoved (ChartLineInstance lineInstance);
    	public void reactOnShapeCreated (ChartShapeInstance shapeInstance);
    	public void reactOnShapeChanged(ChartShapeInstance shapeInstance);
    	public void reactOnShapeRemoved (ChartShapeInstance shapeInstance);
    	public void reactOnDeSelected();
    	public void reactOnChartChanged (Chart oldChart, Chart newChart);
    	public void reactOnChartAction();

    	/**
    	 * Reports the shapes and lines created by one paste together, as two lists, rather than
    	 * through the single-item callbacks.
    	 */
    	public void reactOnShapeLinesCreatedByPaste (List<ChartShapeInstance> shapeInstances, List<ChartLineInstance> lineInstances);
    }
    // May be null, for example after the no-argument constructor; every forwarding method checks
    // it before calling.
    private IListener m_listener;
    
    //===================================================================================
    // Members
    //===================================================================================
    ShapeRepository m_repository;
    // Kept as text for page binding; the default is "280", and the setter accepts any string.
    String m_libraryBrowserWidth = "280";
    LibraryBrowserUI m_libraryBrowser = new LibraryBrowserUI();
    ChartingAreaUI m_chartingArea = new ChartingAreaUI();
    ChartingAreaActionController m_actionController;
    // The initial language; prepare turns it into the first view locale.
    String m_language = "de";
    ValidValuesBinding m_languageVVB = new ValidValuesBinding ();
    Chart m_chart;
    
    //===================================================================================
    // prepare
    //===================================================================================
    public void prepare (
          ShapeRepository repository
        , Chart chart
        , IListener listener)
       {
        m_repository = repository;
        // The adapter reads this field each time an event fires, so it forwards to whatever
        // listener is current at that moment.
        m_listener = listener;
        
        // The library browser gets an anonymous listener that overrides nothing, so none of its
        // events come back to this class.
        m_libraryBrowser.prepare(repository, new LibraryBrowserUI.IListener()
        {
           
        });
        
        m_chartingArea.prepare(repository, chart, new ChartingAreaUI.IListener()
        {

            @Override
            public void reactOnShapeSelected(ChartShapeInstance shapeInstance) 
            {
                if (m_listener != null)
                    m_listener.reactOnShapeSelected(shapeInstance);
                // After forwarding, a selected shape whose page bean is set shows its actions. A
                // page bean of any type other than ShapePageBeanUI would throw a
                // ClassCastException here.
                if (shapeInstance.getPageBean() != null)
                   {
                   ((ShapePageBeanUI) shapeInstance.getPageBean()).showActions();
                   }
            }

			@Override
			public void reactOnShapeExecuted(ChartShapeInstance shapeInstance) {
				 if (m_listener != null)
		                m_listener.reactOnShapeExecuted(shapeInstance);
			}

			@Override
			public void reactOnLineSelected(ChartLineInstance lineInstance) {
				 if (m_listener != null)
		                m_listener.reactOnLineSelected(lineInstance);
				
			}

			@Override
			public void reactOnLineCreated(ChartLineInstance lineInstance) {
				 if (m_listener != null)
		                m_listener.reactOnLineCreated(lineInstance);
				
			}

			@Override
			public void reactOnLineRemoved(ChartLineInstance lineInstance) {
				 if (m_listener != null)
		                m_listener.reactOnLineRemoved(lineInstance);
				
			}

			@Override
			public void reactOnShapeCreated(ChartShapeInstance shapeInstance) {
				 if (m_listener != null)
		                m_listener.reactOnShapeCreated(shapeInstance);
				 
                // Same rule as selection: a newly created shape with a page bean has its actions
                // shown, and that page bean must be a ShapePageBeanUI.
                if (shapeInstance.getPageBean() != null)
                    {
                    ((ShapePageBeanUI) shapeInstance.getPageBean()).showActions();
                    }
			}

			@Override
			public void reactOnShapeRemoved(ChartShapeInstance shapeInstance) {
				 if (m_listener != null)
		                m_listener.reactOnShapeRemoved(shapeInstance);
				
			}

			@Override
			public void reactOnDeSelected() {
				 if (m_listener != null)
		                m_listener.reactOnDeSelected();
				
			}

			@Override
			public void reactOnChartChanged(Chart oldChart, Chart newChart) {
				 if (m_listener != null)
		                m_listener.reactOnChartChanged(oldChart, newChart);
			}
			
			@Override
			public void reactOnChartAction() {
				 if (m_listener != null)
		                m_listener.reactOnChartAction();
			}

			@Override
			public void reactOnShapeLinesCreatedByPaste(List<ChartShapeInstance> shapeInstances, List<ChartLineInstance> lineInstances) {
				if (m_listener != null)
		                m_listener.reactOnShapeLinesCreatedByPaste(shapeInstances, lineInstances);
			}

			@Override
			public void reactOnLineChanged(ChartLineInstance lineInstance) {
				 if (m_listener != null)
		                m_listener.reactOnLineChanged(lineInstance);
			}

			@Override
			public void reactOnShapeChanged(ChartShapeInstance shapeInstance) {
				 if (m_listener != null)
		                m_listener.reactOnShapeChanged(shapeInstance);
			}
        });

        // The country is always "DE"; only the language part changes. For example, "de" gives
        // de_DE.
        FacesContext.getCurrentInstance().getViewRoot().setLocale(new Locale (m_language, "DE"));
        
        // The three language codes, each passed as both strings of its entry.
        m_languageVVB.addValidValue("de", "de");
        m_languageVVB.addValidValue("en", "en");
        m_languageVVB.addValidValue("nl", "nl");
        

       }
    
    public String getRootExpressionUsedInPage ()
    {
       return "#{d.ChartEditorUI}";
    }
    
    //===================================================================================
    // getLibraryBrowserWidth & setter
    //===================================================================================
    public String getLibraryBrowserWidth() {
        return m_libraryBrowserWidth;
    }
    public void setLibraryBrowserWidth(String libraryBrowserWidth) {
        m_libraryBrowserWidth = libraryBrowserWidth;
    }

    //===================================================================================
    // getLibraryBrowser
    //===================================================================================
    public LibraryBrowserUI getLibraryBrowser() {
        return m_libraryBrowser;
    }
    
    //===================================================================================
    // getChartingArea
    //===================================================================================
    public ChartingAreaUI getChartingArea() {
       return m_chartingArea;
    }
    
    //===================================================================================
    // getActionController
    //===================================================================================
    public ChartingAreaActionController getActionController ()
    {
       // Delegates to the charting area on every call, so the controller returned is always the
       // one the charting area currently holds.
       return m_chartingArea.getActionController ();
    }
    
    //===================================================================================
    // setEditable & getter
    //===================================================================================
    public void setEditable (boolean b)
       {
       // Pushed to both children so that the library browser and the charting area stay in the
       // same editable state.
       m_chartingArea.setEnabled(b);
       m_libraryBrowser.setEditable(b);
       }
    
    public boolean isEditable()
       {
       // Reads only the charting area; it assumes setEditable kept both children in step.
       return m_chartingArea.isEnabled();
       }
    
    //===================================================================================
    // getLanguage and setter
    //===================================================================================
    public String getLanguage() {
       return m_language;
    }
    
    public void setLanguage(String language) {
       m_language = language;
       // The view locale is updated as soon as the language changes; for example, "en" gives
       // en_DE.
       FacesContext.getCurrentInstance().getViewRoot().setLocale(new Locale (m_language, "DE"));
    }
    
    //===================================================================================
    // getLanguageVVB
    //===================================================================================
    public ValidValuesBinding getLanguageVVB() {
       return m_languageVVB;
    }

}
